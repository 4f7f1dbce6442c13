package io.branch.search.internal.shared

/**
 * Valid Branch Search content categories.
 */
object BranchContentCategory {

    const val App = "app"

    const val Content = "content"

    const val Shortcut = "shortcut"

    /**
     * This content value differs from the container value "app_store_search" in
     * BranchContainerCategory.
     */
    const val AppStore = "app_store"
}
