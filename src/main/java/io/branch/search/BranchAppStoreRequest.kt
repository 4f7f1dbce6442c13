package io.branch.search

import kotlin.jvm.JvmStatic
import kotlin.math.min
import org.json.JSONObject

/**
 * A Branch App Store request describes a query input used for fetching search
 * results for App Store entities.
 */
class BranchAppStoreRequest private constructor(val query: String) :
    BranchRequest<BranchAppStoreRequest>() {

    /**
     * Normalized once at construction and reused for both the request entity and the logged JSON.
     */
    internal val normalizedQuery: String = QueryNormalizer.normalize(query, true)

    /**
     * @suppress
     */
    override fun buildEntity(id: String, api: String?): BranchRequestEntity =
        BranchRequestEntity(
            id, System.currentTimeMillis(), api, query, normalizedQuery
        )

    override fun toJson(): JSONObject {
        val json = super.toJson()
        // The user query is only attached when the configuration does not disable it.
        if (BranchSearchInternal.getInstance()?.getConfig().isQueryLoggingDisabled() == false) {
            // Records the full length even when the text below is cut. A 300-character query logs
            // 300 here but only its first 256 characters.
            json.putOpt("user_query_len", query.length)
            json.putOpt("user_query", query.substring(0, min(query.length, 256)))
            json.putOpt(
                "user_query_norm",
                normalizedQuery.substring(0, min(normalizedQuery.length, 256))
            )
        }
        return json
    }

    companion object {
        /**
         * Create a new App Store request with the specified [query].
         */
        @JvmStatic
        fun create(query: String): BranchAppStoreRequest {
            return BranchAppStoreRequest(query)
        }
    }
}
