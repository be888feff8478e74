/*
 * Forwards analytics events and default event parameters to Firebase Analytics, turning each JSON
 * object into a Bundle of string values. Building a reporter runs initialize, which checks that
 * the Firebase Analytics class can be loaded and stores its instance in a companion field shared
 * by every reporter. Reporting calls return silently unless the helper's analytics flag is on and
 * that instance is set.
 */
package analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.braletor.news_firebase.R
import app.common.LogUtils
import firebase.FirebaseHelper
import org.json.JSONException
import org.json.JSONObject

class FirebaseAnalyticsReporter : AnalyticsReporter {

    init {
        initialize()
    }

    override fun reportEvent(evenName: String, properties: JSONObject) {
        if (!isEnabled()) return
        LogUtils.logDebug("FirebaseAnalyticsApi", "eventsReported evenName = $evenName properties = $properties")
        firebaseAnalytics!!.logEvent(evenName, toBundle(properties))
    }

    override fun initialize() {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
        } catch (exception: Exception) {
            // If the class can't be loaded, construction fails with a NullPointerException whose
            // message comes from a string resource.
            throw NullPointerException(FirebaseHelper.applicationContext.getString(R.string.Firebase_Analytics_Module_Null))
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseHelper.applicationContext)
    }

    override fun setDefaultParameters(params: JSONObject) {
        if (!isEnabled()) return
        firebaseAnalytics!!.setDefaultEventParameters(toBundle(params))
    }

    fun isEnabled(): Boolean =
        FirebaseHelper.isAnalyticsEnabled && firebaseAnalytics != null

    private fun toBundle(properties: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            val keys: Iterator<String> = properties.keys()
            while (keys.hasNext()) {
                val prop = keys.next()
                // Every value is stored as a string; a JSONException ends the loop, and the bundle
                // keeps the keys already added.
                bundle.putString(prop, properties.getString(prop))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bundle
    }

    companion object {
        private var firebaseAnalytics: FirebaseAnalytics? = null
        var instance: FirebaseAnalyticsReporter? = null
            get() {
                if (null == field) {
                    // The second null check inside the lock stops two threads from each building a
                    // reporter.
                    synchronized(FirebaseAnalyticsReporter::class.java) {
                        if (null == field) {
                            field = FirebaseAnalyticsReporter()
                        }
                    }
                }
                return field!!
            }
            private set
    }
}
