/*
 * Stores the application object in a static instance at startup so other classes can reach assets
 * and preferences, starts Flurry with logging off, and keeps a Firebase Analytics handle for
 * setting one user property.
 */
package info.bridarex.android

import android.app.Application
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics

class MyApplication : Application() {
    companion object {
        lateinit var instance : MyApplication
        var mFirebaseAnalytics : FirebaseAnalytics? = null

        fun setFirebaseAnalyticsProperty(randValue: Int){
            mFirebaseAnalytics?.setUserProperty("answers_count_before_ads",randValue.toString())
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this;
        FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY")

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

}
