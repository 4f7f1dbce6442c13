/*
 * Pairs a list of app store link results with their request id for the generic link search result
 * base.
 */
package io.branch.search

import kotlin.jvm.JvmStatic

class BranchAppStoreSearchResult(
    results: List<BranchAppStoreLinkResult>,
    requestId: String
) : BranchBaseLinkSearchResult<BranchAppStoreLinkResult>(requestId, results) {
    companion object {
        /**
         * Creates an empty result for the given request.
         */
        @JvmStatic
        fun createEmpty(virtualRequest: VirtualRequest): BranchAppStoreSearchResult {
            // Even an empty result keeps the virtual request's id.
            return BranchAppStoreSearchResult(emptyList(), virtualRequest.id)
        }
    }
}
