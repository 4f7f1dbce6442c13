/*
 * Turns the JSON of search answers into typed results. Query hints and suggestions carry only
 * their text, while app results hold a list of link results built from their links array. Every
 * result carries the id of its request and its position. Link results take their request id, app
 * name and package from the parent app. Local and remote variants differ only in which link class
 * they build and which type and search they tag.
 */
package io.branch.search

import android.content.Context
import android.os.Process
import android.widget.ImageView
import io.branch.search.ui.BranchImage
import org.json.JSONObject

/** What every search result knows: the request that brought it and its position in the answer. */
interface BranchResult {
    val requestId: String
    val resultId: Int
}

/** A query offered before anything is typed. */
class BranchQueryHint(val query: String, override val requestId: String, override val resultId: Int) : BranchResult

/** A query suggested for what has been typed. */
class BranchAutoSuggestion(val query: String, override val requestId: String, override val resultId: Int) : BranchResult

/** An app with its link results, read from the answer's JSON. */
abstract class BranchBaseAppResult<L : BranchBaseLinkResult>(
    json: JSONObject,
    override val requestId: String,
    override val resultId: Int,
) : BranchResult {
    /**
     * Absent keys read as empty strings or false.
     */
    val appName: String = json.optString("app_name")
    val packageName: String = json.optString("package_name")
    val isAd: Boolean = json.optBoolean("is_ad")
    internal val iconUrl: String = json.optString("icon_url")
    /**
     * No links array gives an empty list. The !! is only reached when the length is above zero, so
     * the array is there. Each link gets its index in this array as its position.
     */
    val links: List<L> = json.optJSONArray("links").let { links ->
        (0 until (links?.length() ?: 0)).map { link(links!!.getJSONObject(it), it) }
    }

    /**
     * Called from this constructor while links is being set, so a subclass passes itself half
     * built. appName and packageName are declared above links and are already read when the links
     * copy them, which is why they must stay above it.
     */
    protected abstract fun link(json: JSONObject, position: Int): L

    fun loadIconDrawable(view: ImageView) = BranchImage(iconUrl).load(view)

    /**
     * Always opens the package for the user this process runs as.
     */
    fun open(context: Context): Boolean = intentHandler().openApp(context, packageName, Process.myUserHandle())
}

/** An app on the device that matches the query. */
class BranchLocalAppResult(json: JSONObject, requestId: String, resultId: Int) :
    BranchBaseAppResult<BranchLocalLinkResult>(json, requestId, resultId) {
    override fun link(json: JSONObject, position: Int) = BranchLocalLinkResult(json, this, position)
}

/** An app whose links the server found for the query. */
class BranchAppResult(json: JSONObject, requestId: String, resultId: Int) :
    BranchBaseAppResult<BranchLinkResult>(json, requestId, resultId) {
    override fun link(json: JSONObject, position: Int) = BranchLinkResult(json, this, position)
}

/**
 * Its resultId is its index among the parent's links, not in the whole answer, and its destination
 * is the parent's package.
 */
class BranchLocalLinkResult(json: JSONObject, val parentAppResult: BranchLocalAppResult, position: Int) :
    BranchBaseLinkResult(
        json, "local_link", parentAppResult.requestId, position, parentAppResult.appName,
        parentAppResult.packageName, SearchType.LOCAL_SEARCH, Process.myUserHandle(), json.optString("impression_url")
    )

/**
 * Built like the local link, but typed remote_link and tagged as a remote search.
 */
class BranchLinkResult(json: JSONObject, val parentAppGroup: BranchAppResult, position: Int) :
    BranchBaseLinkResult(
        json, "remote_link", parentAppGroup.requestId, position, parentAppGroup.appName,
        parentAppGroup.packageName, SearchType.REMOTE_SEARCH, Process.myUserHandle(), json.optString("impression_url")
    )
