/*
 * Answers whether the device has a connected active network by asking the system connectivity
 * service.
 */
package info.bridarex.android.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * True when the device has a connected network.
     */
    fun isConnectedToInternet(context: Context): Boolean {
        // No service or no active network gives false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
