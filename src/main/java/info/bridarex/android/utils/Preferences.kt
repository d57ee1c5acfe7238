/*
 * Provides typed int and float accessors over one named SharedPreferences file, plus string key
 * constants for callers to pass in. Every accessor is @Synchronized on this object, so calls from
 * different threads run one at a time. Each call looks the file up again rather than caching it,
 * and writes go through apply().
 */
package info.bridarex.android.utils

import android.content.Context

/**
 * Values go to the private "MBallPrefs" file, not the default preferences file.
 */
object Preferences {
    //Tags
    val TAG_ACCELEROMETER = "AccelP"
    val TAG_VOLUME = "Volume"
    val IS_FIRST_RUN = "FirstR"
    val ADS_COUNTER = "AdsCounter"
    val ADS_CURRENT_COUNTER = "AdsCurrentCounter"

    /**
     * The lock covers only the lookup and edit inside this process, because apply() still writes
     * to disk asynchronously.
     */
    @Synchronized
    fun getInteger(context: Context, key: String, defValue: Int): Int {
        val preferences = context.getSharedPreferences("MBallPrefs", Context.MODE_PRIVATE)
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return preferences.getInt(key, defValue)
    }

    @Synchronized
    fun putInteger(context: Context, key: String, value: Int) {
        val preferences = context.getSharedPreferences("MBallPrefs", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    @Synchronized
    fun getFloat(context: Context, key: String, defValue: Float): Float {
        val preferences = context.getSharedPreferences("MBallPrefs", Context.MODE_PRIVATE)
        return preferences.getFloat(key, defValue)
    }

    @Synchronized
    fun putFloat(context: Context, key: String, value: Float) {
        val preferences = context.getSharedPreferences("MBallPrefs", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }
}
