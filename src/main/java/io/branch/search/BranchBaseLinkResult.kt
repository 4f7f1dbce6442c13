/*
 * Models one link result of a search answer and opens it on the device, keeping the raw JSON and
 * reading most fields from it on demand. open tries each deep-link URI from the JSON's linking
 * array through the configured intent handler, then falls back to launching the result's
 * destination app for its user. The result goes into a Parcel as its JSON text plus four
 * identifying values.
 */
package io.branch.search

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.widget.ImageView
import io.branch.search.ui.BranchImage
import org.json.JSONArray
import org.json.JSONObject

/** Which search brought a link result. */
enum class SearchType { LOCAL_SEARCH, REMOTE_SEARCH, APP_STORE_SEARCH }

/**
 * Turns a null string read from a parcel into an empty one.
 */
internal fun Parcel.readStringOrDefault(): String = readString() ?: ""

/**
 * What every link result shares, read from its JSON: names, image, ad flag, and the "linking" URIs
 * that [open] tries before the destination app.
 */
abstract class BranchBaseLinkResult(
    private val json: JSONObject,
    val type: String,
    override val requestId: String,
    override val resultId: Int,
    private val appName: String,
    val destination_store_id: String,
    val searchType: SearchType,
    private val user: UserHandle,
    private val impressionUrl: String,
) : Parcelable, BranchResult {
    /**
     * Missing keys read as an empty string or false, never null.
     */
    val entity_id: String = json.optString("entity_id")
    val ranking_hint: String = json.optString("ranking_hint")
    val containerType: String = json.optString("container_type")
    val contentType: String = json.optString("entity_type")
    val isAd: Boolean = json.optBoolean("is_ad")
    /**
     * A result without a linking array gets an empty one, so open goes straight to the app.
     */
    private val linking = json.optJSONArray("linking") ?: JSONArray()

    fun getName(): String = json.optString("name")
    fun getAppName() = appName
    fun getImageUrl(): String = json.optString("image_url")
    fun getDescription(): String = json.optString("description")
    fun getImpressionUrl() = impressionUrl
    fun getClickTrackingUrl(): String = json.optString("click_tracking_link")

    fun loadImageDrawable(view: ImageView) = BranchImage(getImageUrl()).load(view)

    /**
     * Starts the first linking URI that resolves, as ACTION_VIEW in a new task, else opens the
     * destination app for the result's user. Says whether anything opened.
     */
    fun open(context: Context): Boolean {
        val handler = intentHandler()
        // Only the first URI that resolves is started: with linking ["none:x", "geo:0,0"] and only
        // geo handled, the first is skipped and the second opened.
        for (i in 0 until linking.length()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linking.optString(i)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (handler.queryIntentActivities(context, intent, 0).isNotEmpty()) {
                handler.startActivity(context, intent)
                return true
            }
        }
        // Reached only when no URI resolves, which includes an empty linking array.
        return handler.openApp(context, destination_store_id, user)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The values are written in a fixed order, and reading has to take them back in this same
        // order.
        parcel.writeString(json.toString())
        parcel.writeString(requestId)
        parcel.writeInt(resultId)
        parcel.writeString(appName)
        parcel.writeString(destination_store_id)
    }
}
