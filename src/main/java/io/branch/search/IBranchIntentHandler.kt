/*
 * Abstracts how results open apps and deep links, so the configuration can supply its own handler.
 * Util holds the launch logic. It starts a package's main activity through the package manager for
 * the current user, or through LauncherApps for another profile.
 */
package io.branch.search

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ResolveInfo
import android.os.Process
import android.os.UserHandle

/** How results open apps and links; the configuration names the one in use. */
interface IBranchIntentHandler {
    fun openApp(context: Context, packageName: String, user: UserHandle): Boolean

    fun queryIntentActivities(context: Context, intent: Intent, flags: Int): List<ResolveInfo>

    fun startActivity(context: Context, intent: Intent)
}

internal object Util {
    /** Starts [packageName]'s launch activity for [user]; false when it has none. */
    fun openApp(context: Context, packageName: String, user: UserHandle): Boolean {
        if (user == Process.myUserHandle()) {
            // A package with no launch intent, or one that is not installed, gives false.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            val apps = context.getSystemService(LauncherApps::class.java)!!
            // Another user's app starts through LauncherApps with its first launcher activity; if
            // there is none, the result is false.
            val activity = apps.getActivityList(packageName, user).firstOrNull() ?: return false
            apps.startMainActivity(activity.componentName, user, null, null)
        }
        return true
    }
}
