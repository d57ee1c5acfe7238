/*
 * Holds four preference key names, each spelled exactly like its own constant name.
 */
package info.bridarex.android.constants

object PreferenceConstants {
    const val IsUnlockEBook = "IsUnlockEBook"
    const val IsUnlockAll = "IsUnlockAll"
    const val IsRemoveAds = "IsRemoveAds"
    const val IsOTOShown = "IsOTOShown"
}
