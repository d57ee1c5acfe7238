/*
 * Holds compile-time string constants used as lookup keys, intent extra names, a log tag and a
 * preferences name, plus one array; every member is read-only and needs no setup.
 */
package info.bridarex.android.constants

object Constants {
    const val FULL_VERSION_URL = "http://www.sample-app.example"

    const val KeyRegularPrice = "regularPrice"
    const val KeyDiscountedPrice = "discountedPrice"
    const val KeyHideAdsPrice = "hideAdsPrice"
    const val KeyPromotionImage = "promotionImage"

    const val INTENT_EXTRA_PROMOTION_IMAGE = "INTENT_EXTRA_PROMOTION_IMAGE"
    const val INTENT_EXTRA_REGULAR_PRICE = "INTENT_EXTRA_REGULAR_PRICE"
    const val INTENT_EXTRA_DISCOUNT_PRICE = "INTENT_EXTRA_DISCOUNT_PRICE"
    const val INTENT_EXTRA_HIDE_ADS_PRICE = "INTENT_EXTRA_HIDE_ADS_PRICE"

    const val KeyShowOTOOnAppStarts = "show-oto-on-app-starts"
    const val KeyBridaRexConfig = "magic_ball_config"

    const val LogTag = "<><>"

    /**
     * A const cannot hold an array, so this is a plain val built with one element, and each access
     * returns the same array instance.
     */
    val SUPPORT_EMAIL_URI = Array(1) { "support@sample-app.example" }

    const val PREFERENCES_KEY = "MBallPrefs"
}
