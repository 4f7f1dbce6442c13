/*
 * Defines what a search sends: an entity with an id, a time, the API name, the raw query and a
 * normalised form of it. It also holds the requests' logging hook and a normaliser for queries.
 */
package io.branch.search

import java.util.Locale
import org.json.JSONObject

/** A search request: [buildEntity] makes what is sent, [toJson] its entry in the request log. */
abstract class BranchRequest<T : BranchRequest<T>> {
    /**
     * A request with nothing to log gives an empty object.
     */
    open fun toJson(): JSONObject = JSONObject()

    abstract fun buildEntity(id: String, api: String?): BranchRequestEntity
}

/** What a search sends to the server. */
class BranchRequestEntity(
    val id: String,
    val timestamp: Long,
    val api: String?,
    val query: String,
    val normalizedQuery: String,
) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("timestamp", timestamp).put("api", api)
        .put("query", query).put("normalized_query", normalizedQuery)
}

/** A request that is not sent, because its feature is switched off. */
class VirtualRequest(val id: String)

open class BranchBaseLinkSearchResult<T>(val requestId: String, val results: List<T>)

object QueryNormalizer {
    /** Trims [query] and folds its runs of white space into one space; [lowercase] also lowercases it. */
    @JvmStatic
    fun normalize(query: String, lowercase: Boolean): String {
        // For example "  Maps   X " becomes "Maps X", or "maps x" with lowercase set; any run of
        // white space counts, tabs and newlines included.
        val folded = query.trim().replace(Regex("\\s+"), " ")
        return if (lowercase) folded.lowercase(Locale.ROOT) else folded
    }
}
