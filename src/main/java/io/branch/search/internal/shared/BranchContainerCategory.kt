/*
 * Holds the fixed string keys for container categories as compile-time constants.
 */
package io.branch.search.internal.shared

/**
 * Valid Branch Search container categories.
 */
object BranchContainerCategory {

    /**
     * The key is "zero_state", not a form of the constant's name.
     */
    const val SuggestedLinks = "zero_state"

    const val SuggestedApps = "suggested_app"

    const val LocalSearch = "local_search"

    const val RemoteSearch = "remote_search"

    const val AppStoreSearch = "app_store_search"
}
