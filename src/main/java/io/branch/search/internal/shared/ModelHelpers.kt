package io.branch.search.internal.shared

import io.branch.search.ui.BranchEntity

/**
 * Extension on [BranchEntity] to check if they come from a local producer.
 *
 * @return whether the entity was not retrieved locally.
 */
@Deprecated("This method is not for public use and isn't safe as it may throw an IllegalStateException.")
fun BranchEntity.isRemote(): Boolean {
    // There is no else branch, so any new BranchEntity subtype must be handled here or this stops
    // compiling.
    return when (this) {
        is BranchEntity.AppEntity -> !retrievedLocally
        is BranchEntity.LinkEntity -> !retrievedLocally
    }
}
