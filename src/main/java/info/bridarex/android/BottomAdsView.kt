package info.bridarex.android

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The banner strip at the bottom of the main screen. It is hidden until showAds; its content is
 * a plain placeholder standing for the ad.
 */
class BottomAdsView(activity: Activity, rlMain: RelativeLayout) {
    private val banner = TextView(activity)

    init {
        // The bottom buttons of activity_main sit above this id, or on the bottom edge while it is gone.
        banner.id = R.id.adsBanner
        banner.text = "Advertisement"
        banner.gravity = Gravity.CENTER
        banner.setTextColor(Color.BLACK)
        banner.setBackgroundColor(Color.LTGRAY)
        banner.visibility = View.GONE
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            (50 * activity.resources.displayMetrics.density).toInt())
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rlMain.addView(banner, params)
    }

    fun showAds() {
        banner.visibility = View.VISIBLE
    }

    fun hideAds() {
        banner.visibility = View.GONE
    }
}
