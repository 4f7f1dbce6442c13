/*
 * Holds the library's one live instance: its configuration, the feature flags from the server's
 * control object, and the HTTP exchange. Every exchange runs on one shared single-thread executor.
 * init queues the control fetch first, so every later search or analytics call is decided with the
 * control's flags, or with the all-on defaults if that fetch fails. Answers reach callers through
 * a handler on the main looper.
 */
package io.branch.search

import android.content.Context
import android.os.Handler
import android.util.Log
import io.branch.search.internal.control.AllFeatures
import io.branch.search.internal.control.FeatureFlag
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import org.json.JSONObject

/** The library's settings: the search server's base URL, query logging, and how results open. */
class BranchConfiguration(
    val serverUrl: String,
    val queryLoggingDisabled: Boolean,
    val intentHandler: IBranchIntentHandler,
)

/** True unless a configuration allows query logging. */
fun BranchConfiguration?.isQueryLoggingDisabled(): Boolean = this?.queryLoggingDisabled ?: true

internal object FeatureFlagDefaults {
    /** A feature that the control object does not mention stays on. */
    fun defaultFeatureFlag() = FeatureFlag(true)
}

/**
 * Falls back to a new default handler before init.
 */
internal fun intentHandler(): IBranchIntentHandler =
    BranchSearchInternal.getInstance()?.getConfig()?.intentHandler ?: DefaultBranchIntentHandler()

/**
 * Holds the configuration and the feature flags, and exchanges JSON with the search server on one
 * background thread, so that the control object is in before any later call is decided.
 */
class BranchSearchInternal private constructor(context: Context, private val config: BranchConfiguration) {
    private val main = Handler(context.mainLooper)

    // Starts all on and is replaced whole by the executor once the control object decodes;
    // volatile makes the new object visible to any thread that reads it.
    @Volatile
    internal var features = AllFeatures()

    fun getConfig() = config

    /** Runs [work] on the exchange thread and hands its answer to [callback] on the main thread. */
    internal fun <T> run(callback: BranchSearchCallback<T>, work: () -> T) = executor.execute {
        val result = work()
        main.post { callback.onResult(result) }
    }

    /** Sends [event] to analytics, unless analytics is switched off. */
    internal fun track(event: JSONObject) = executor.execute {
        // The flag is read when the event runs, not when track is called.
        if (features.analytics.enabled) post("analytics", event)
    }

    /** POSTs [body] to the server's [api]; the answer, or null when the exchange fails. */
    internal fun post(api: String, body: JSONObject): JSONObject? = try {
        // The api name resolves against the base URL like a relative link: a base ending in a
        // slash keeps its last path segment, and one without has that segment replaced.
        val connection = URL(URL(config.serverUrl), api).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // An empty body becomes an empty object. An error status makes inputStream throw, which,
        // like any failure here, ends in the catch and null.
        JSONObject(connection.inputStream.bufferedReader().use { it.readText() }.ifEmpty { "{}" })
    } catch (e: Exception) {
        Log.w("BranchSearch", "$api failed", e)
        null
    }

    companion object {
        /**
         * Kept in the companion, so all instances share one thread and one queue.
         */
        private val executor = Executors.newSingleThreadExecutor()
        /**
         * Control keys that AllFeatures does not declare are skipped instead of failing the
         * decode.
         */
        private val json = Json { ignoreUnknownKeys = true }
        private var instance: BranchSearchInternal? = null

        @JvmStatic
        fun getInstance() = instance

        /** Makes the instance for [config] and asks the server for the control object. */
        internal fun init(context: Context, config: BranchConfiguration) = BranchSearchInternal(context, config).also {
            // Set before the fetch is queued, so calls made right after init find the instance.
            instance = it
            executor.execute {
                // A failed fetch keeps the defaults.
                val control = it.post("control", JSONObject()) ?: return@execute
                try {
                    it.features = json.decodeFromString(AllFeatures.serializer(), control.toString())
                } catch (e: Exception) {
                    Log.w("BranchSearch", "control not understood", e)
                }
            }
        }
    }
}
