/*
 * Wraps zero-state results in one sealed row type, so the list can show a row without knowing
 * whether it holds an app or a link. The title, optional description, images and ad flag are fixed
 * at construction, and open calls the wrapped result's own open. Images are loaded by URL with
 * Glide.
 */
package io.branch.search.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import io.branch.search.BranchLocalAppResult
import io.branch.search.BranchLocalLinkResult
import io.branch.search.BranchResult

/** An image by URL, loaded into a view with Glide. */
class BranchImage(private val url: String) {
    fun load(view: ImageView) {
        Glide.with(view).load(url).into(view)
    }
}

/** A zero-state row: an app, or one of an app's links with the app's icon beside it. */
sealed class BranchEntity(
    result: BranchResult,
    val title: String,
    val description: String?,
    val primaryImage: BranchImage,
    val secondaryImage: BranchImage?,
    val isAd: Boolean,
    private val opener: (Context) -> Boolean,
) : BranchResult by result {
    /**
     * Returns whatever the wrapped result's open returns.
     */
    fun open(context: Context) = opener(context)

    /**
     * An app row has no description and no second image.
     */
    class AppEntity(app: BranchLocalAppResult, val retrievedLocally: Boolean) :
        BranchEntity(app, app.appName, null, BranchImage(app.iconUrl), null, app.isAd, app::open)

    /**
     * A link row shows the parent app's icon as its second image. Its requestId and resultId come
     * from the wrapped link by delegation.
     */
    class LinkEntity(link: BranchLocalLinkResult, val retrievedLocally: Boolean) : BranchEntity(
        link, link.getName(), link.getDescription(), BranchImage(link.getImageUrl()),
        BranchImage(link.parentAppResult.iconUrl), link.isAd, link::open
    )
}
