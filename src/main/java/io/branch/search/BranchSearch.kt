/*
 * Exposes one call per search API. Each call queues its work through BranchSearchInternal.run,
 * which does the exchange on the library's single background thread and posts the answer to the
 * main thread. The common path is search, which drops a request whose feature flag is explicitly
 * off, then results, which posts an entity with a fresh random id and builds a model from each
 * element of the answer's results array with that id and its position. A failed exchange, or an
 * answer without results, gives an empty list rather than an error. Impressions and app store
 * requests are reported through the same analytics call.
 */
package io.branch.search

import android.content.Context
import android.view.View
import io.branch.search.internal.control.AllFeatures
import io.branch.search.internal.control.FeatureFlag
import io.branch.search.internal.shared.BranchContainerCategory
import io.branch.search.ui.BranchEntity
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Receives an answer on the main thread. */
fun interface BranchSearchCallback<T> {
    fun onResult(result: T)
}

/**
 * The library's entry point: one call per search API, each answering on the main thread. A call
 * whose feature the control object switched off sends nothing and answers empty.
 */
object BranchSearch {
    /**
     * Throws IllegalStateException with this message on any use before init.
     */
    private val searchInternal get() = checkNotNull(BranchSearchInternal.getInstance()) { "BranchSearch.init first" }

    /**
     * Each call makes a new internal instance that replaces the last one and starts its own
     * control fetch.
     */
    @JvmStatic
    fun init(context: Context, config: BranchConfiguration): BranchSearch {
        BranchSearchInternal.init(context, config)
        return this
    }

    @JvmStatic
    fun getInstance() = this

    /** Reports that [model] was shown and used in [view]. */
    fun trackImpressions(view: View, model: BranchResult) = searchInternal.track(
        JSONObject().put("name", "impression").put("type", model.javaClass.simpleName)
            .put("request_id", model.requestId).put("result_id", model.resultId)
    )

    /**
     * Uses no feature flag, so it is always sent. Each app becomes a row of its own followed by
     * one row per link, all sharing the app's retrieved_locally value, so two apps with one and
     * two links give five rows.
     */
    fun zeroState(callback: BranchSearchCallback<List<BranchEntity>>) = searchInternal.run(callback) {
        search(BranchContainerCategory.SuggestedLinks, "", { null }) { json, id, i ->
            val app = BranchLocalAppResult(json, id, i)
            val local = json.optBoolean("retrieved_locally")
            listOf(BranchEntity.AppEntity(app, local)) + app.links.map { BranchEntity.LinkEntity(it, local) }
        }.flatten()
    }

    fun queryHints(query: String, callback: BranchSearchCallback<List<BranchQueryHint>>) = searchInternal.run(callback) {
        search("query_hint", query, { it.query_hint }) { json, id, i -> BranchQueryHint(json.optString("query"), id, i) }
    }

    fun autoSuggest(query: String, callback: BranchSearchCallback<List<BranchAutoSuggestion>>) = searchInternal.run(callback) {
        search("auto_suggest", query, { it.auto_suggest }) { json, id, i -> BranchAutoSuggestion(json.optString("query"), id, i) }
    }

    /**
     * Like zeroState, it has no switch and is always sent.
     */
    fun localSearch(query: String, callback: BranchSearchCallback<List<BranchLocalAppResult>>) = searchInternal.run(callback) {
        search(BranchContainerCategory.LocalSearch, query, { null }, ::BranchLocalAppResult)
    }

    fun remoteSearch(query: String, callback: BranchSearchCallback<List<BranchAppResult>>) = searchInternal.run(callback) {
        search(BranchContainerCategory.RemoteSearch, query, { it.remote_search }, ::BranchAppResult)
    }

    /** Sends [request], and its log entry to analytics; switched off, answers createEmpty. */
    fun appStoreSearch(request: BranchAppStoreRequest, callback: BranchSearchCallback<BranchAppStoreSearchResult>) =
        searchInternal.run(callback) {
            // An id is made even when the feature is off, so the empty answer still names a
            // request.
            val id = UUID.randomUUID().toString()
            if (!searchInternal.features.app_store_search.enabled) {
                BranchAppStoreSearchResult.createEmpty(VirtualRequest(id))
            } else {
                // track queues behind this work on the same single thread, so the analytics post
                // goes out only after the search exchange ends.
                searchInternal.track(request.toJson().put("name", "request").put("request_id", id))
                BranchAppStoreSearchResult(results(request.buildEntity(id, BranchContainerCategory.AppStoreSearch), ::appStoreResult), id)
            }
        }

    private fun <T> search(api: String, query: String, flag: (AllFeatures) -> FeatureFlag?, model: (JSONObject, String, Int) -> T): List<T> {
        // Only an explicit false blocks. A null flag gives null == false, which is false, so the
        // search goes ahead. A blocked search returns an empty list without contacting the server.
        if (flag(searchInternal.features)?.enabled == false) return emptyList()
        val id = UUID.randomUUID().toString()
        // The server gets both the query as typed and its trimmed, folded and lowercased form.
        return results(BranchRequestEntity(id, System.currentTimeMillis(), api, query, QueryNormalizer.normalize(query, true)), model)
    }

    /** Sends [entity] and builds each result of the answer from its JSON, the request id and its position. */
    private fun <T> results(entity: BranchRequestEntity, model: (JSONObject, String, Int) -> T): List<T> {
        // api is not null here, since both callers give one. A failed post, or an answer without
        // results, becomes an empty array and so an empty list.
        val results = searchInternal.post(entity.api!!, entity.toJson())?.optJSONArray("results") ?: JSONArray()
        // The element's position in the answer becomes the result's resultId.
        return (0 until results.length()).map { model(results.getJSONObject(it), entity.id, it) }
    }

    /**
     * Missing text fields read as empty, and a missing rating or ratings count as 0. Linking goes
     * over as its JSON array text, which is an empty array when the field is absent.
     */
    private fun appStoreResult(json: JSONObject, requestId: String, position: Int) = BranchAppStoreLinkResult(
        json.optString("entity_id"), requestId, position, json.optString("package_name"), json.optString("name"),
        json.optString("app_name"), json.optString("ranking_hint"), json.optString("image_url"),
        json.optString("description"), json.optString("impression_url"), json.optString("click_tracking_link"),
        json.optString("container_type"), json.optString("entity_type"), json.optDouble("average_rating", 0.0).toFloat(),
        json.optLong("ratings_count"), json.optString("downloads_count"), json.optString("app_size_in_mb"),
        (json.optJSONArray("linking") ?: JSONArray()).toString()
    )
}

/** An event of the app's own, sent to analytics with the values set on it. */
class CustomEvent {
    /**
     * Each event starts with the name custom; calling set with the key name replaces it.
     */
    private val json = JSONObject().put("name", "custom")

    fun set(key: String, value: String) = apply { json.put(key, value) }

    /**
     * Before init there is no instance, so nothing is sent.
     */
    fun track() = BranchSearchInternal.getInstance()?.track(json)
}
