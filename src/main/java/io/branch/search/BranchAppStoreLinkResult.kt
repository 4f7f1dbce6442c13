/*
 * Holds one app store search entity and carries it across processes as a Parcelable. The primary
 * constructor packs the display and tracking fields into a JSON object through the companion's
 * toJson. It hands that object to BranchBaseLinkResult together with the fixed tag
 * "app_store_app", the app store search type and the current process's user handle. writeToParcel
 * and the private parcel constructor are a matched pair, so any change to the field order in one
 * must be repeated in the other.
 */
package io.branch.search

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import org.json.JSONArray
import org.json.JSONObject

/**
 * The representation of a single App Store link entity.
 */
class BranchAppStoreLinkResult(
    entityId: String,
    requestId: String,
    resultId: Int,
    appStoreId: String,
    linkName: String,
    appName: String,
    rankingHint: String,
    iconUrl: String,
    description: String,
    impressionUrl: String,
    clickTrackingUrl: String,
    containerType: String,
    contentType: String,
    val averageRating: Float,
    val ratingsCount: Long,
    val downloadsCount: String,
    val appSizeInMB: String,
    private val linking: String,
) : BranchBaseLinkResult(
    CREATOR.toJson(
        entityId, linkName, description, iconUrl, rankingHint,
        linking, clickTrackingUrl, containerType, contentType
    ),
    "app_store_app", requestId, resultId,
    appName, appStoreId, SearchType.APP_STORE_SEARCH,
    Process.myUserHandle(), impressionUrl
) {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this(
        entityId = parcel.readStringOrDefault(),
        requestId = parcel.readStringOrDefault(),
        resultId = parcel.readInt(),
        appStoreId = parcel.readStringOrDefault(),
        linkName = parcel.readStringOrDefault(),
        appName = parcel.readStringOrDefault(),
        rankingHint = parcel.readStringOrDefault(),
        iconUrl = parcel.readStringOrDefault(),
        description = parcel.readStringOrDefault(),
        impressionUrl = parcel.readStringOrDefault(),
        clickTrackingUrl = parcel.readStringOrDefault(),
        containerType = parcel.readStringOrDefault(),
        contentType = parcel.readStringOrDefault(),
        averageRating = parcel.readFloat(),
        ratingsCount = parcel.readLong(),
        downloadsCount = parcel.readStringOrDefault(),
        appSizeInMB = parcel.readStringOrDefault(),
        linking = parcel.readStringOrDefault()
    )

    /**
     * Writes values back through the superclass members and getters, not the constructor
     * arguments, since only the rating, counts, size and linking are kept as fields here. The user
     * handle is not written; a restored copy gets Process.myUserHandle() again from the primary
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entity_id)
        parcel.writeString(requestId)
        parcel.writeInt(resultId)
        parcel.writeString(destination_store_id)

        parcel.writeString(getName())
        parcel.writeString(getAppName())
        parcel.writeString(ranking_hint)
        parcel.writeString(getImageUrl())
        parcel.writeString(getDescription())
        parcel.writeString(getImpressionUrl())
        parcel.writeString(getClickTrackingUrl())
        parcel.writeString(containerType)
        parcel.writeString(contentType)
        parcel.writeFloat(averageRating)
        parcel.writeLong(ratingsCount)
        parcel.writeString(downloadsCount)
        parcel.writeString(appSizeInMB)
        parcel.writeString(linking)
    }

    /**
     * See [Parcelable.Creator]
     */
    companion object CREATOR : Parcelable.Creator<BranchAppStoreLinkResult> {

        /**
         * The parameter named entityType receives contentType from the primary constructor, so the
         * content type is stored under the "entity_type" key, while containerType keeps its own
         * key.
         */
        private fun toJson(
            linkId: String,
            name: String,
            description: String,
            imageUrl: String,
            rankingHint: String,
            linking: String,
            clickTrackingLink: String,
            containerType: String,
            entityType: String,
        ): JSONObject {
            return JSONObject().apply {
                put("entity_id", linkId)
                put("name", name)
                put("ranking_hint", rankingHint)
                put("description", description)
                put("image_url", imageUrl)
                put("click_tracking_link", clickTrackingLink)
                put("container_type", containerType)
                put("entity_type", entityType)
                // linking must hold JSON array text; otherwise JSONArray throws JSONException,
                // which escapes the constructor and so also aborts createFromParcel.
                put("linking", JSONArray(linking))
            }
        }

        override fun createFromParcel(parcel: Parcel): BranchAppStoreLinkResult =
            BranchAppStoreLinkResult(parcel)

        /**
         * Required by the Parcelable contract: returns an array of the given size with every slot
         * null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<BranchAppStoreLinkResult?> {
            return arrayOfNulls(size)
        }
    }
}
