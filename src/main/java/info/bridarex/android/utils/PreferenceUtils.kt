/*
 * Reads and writes four boolean flags in the app's default SharedPreferences, each under a fixed
 * string key. Every getter checks for the key first and returns false when it is absent. Every
 * setter opens an editor, puts the value and calls apply(). Each getter and setter pair shares one
 * literal key, so renaming a key means changing both methods or stored values stop being found.
 */
package info.bridarex.android.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

object PreferenceUtils {
    fun getIsOTOShownFromPref(context: Context): Boolean {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key and a stored false both come out as false, so callers cannot tell "never
        // set" from "set to false".
        return if (preferenceManager.contains("IsOTOShown")) {
            preferenceManager.getBoolean("IsOTOShown", false)
        } else {
            false
        }
    }

    fun setIsOTOShownToPref(context: Context, isOTOShown: Boolean) {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = preferenceManager.edit()
        prefsEditor.putBoolean("IsOTOShown", isOTOShown)
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value even before it is persisted.
        prefsEditor.apply()
    }

    fun getIsUnlockAllFromPref(context: Context): Boolean {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return if (preferenceManager.contains("IsUnlockAll")) {
            preferenceManager.getBoolean("IsUnlockAll", false)
        } else {
            false
        }
    }

    /**
     * Writes the same "IsUnlockAll" key that getIsUnlockAllFromPref reads, so the two methods form
     * a pair despite their different names.
     */
    fun setIsUnlockAllDiscountToPref(context: Context, isUnlockAll: Boolean) {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = preferenceManager.edit()
        prefsEditor.putBoolean("IsUnlockAll", isUnlockAll)
        prefsEditor.apply()
    }

    /**
     * Reads "IsRemoveAds", the key setIsRemoveAdsRegularToPref writes.
     */
    fun getIsRemoveAdsRegularFromPref(context: Context): Boolean {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return if (preferenceManager.contains("IsRemoveAds")) {
            preferenceManager.getBoolean("IsRemoveAds", false)
        } else {
            false
        }
    }

    fun setIsRemoveAdsRegularToPref(context: Context, isRemoveAdsRegular: Boolean) {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = preferenceManager.edit()
        prefsEditor.putBoolean("IsRemoveAds", isRemoveAdsRegular)
        prefsEditor.apply()
    }

    /**
     * Reads "IsUnlockEBook", the key setIsUnlockEBookRegularToPref writes.
     */
    fun getIsUnlockEBookRegularFromPref(context: Context): Boolean {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return if (preferenceManager.contains("IsUnlockEBook")) {
            preferenceManager.getBoolean("IsUnlockEBook", false)
        } else {
            false
        }
    }

    fun setIsUnlockEBookRegularToPref(context: Context, isUnlockEBookRegular: Boolean) {
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefsEditor = preferenceManager.edit()
        prefsEditor.putBoolean("IsUnlockEBook", isUnlockEBookRegular)
        prefsEditor.apply()
    }
}
