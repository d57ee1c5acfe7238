/*
 * Holds four purchase-related id strings; the constant names differ from their values, so match
 * ids by value, not by name.
 */
package info.bridarex.android.constants

object PurchaseConstants {
    const val RemoveAdsRegular = "mb_remove_ads"
    const val UnlockEBookRegular = "unlock_ebook"
    const val UnlockAllNotRemovingAdsDiscount = "unlock_ebook_discount"
    const val UnlockAllRemoveAdsDiscount = "unlock_ebook_remove_ads_discount"
}
