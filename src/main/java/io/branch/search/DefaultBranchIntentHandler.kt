package io.branch.search

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.UserHandle

/**
 * A default implementation of the [IBranchIntentHandler] interface.
 *
 * Subclass this to override some of the default behavior but not necessarily all of it.
 */
open class DefaultBranchIntentHandler : IBranchIntentHandler {
    override fun openApp(context: Context, packageName: String, user: UserHandle): Boolean {
        return Util.openApp(context, packageName, user)
    }

    override fun queryIntentActivities(context: Context, intent: Intent, flags: Int): List<ResolveInfo> {
        // Queries as the calling user only, unlike openApp, which takes an explicit user.
        return context.packageManager.queryIntentActivities(intent, flags)
    }

    override fun startActivity(context: Context, intent: Intent) {
        // From a non-Activity context the intent needs FLAG_ACTIVITY_NEW_TASK, which this method
        // does not add.
        context.startActivity(intent)
    }
}
