/*
 * Shows a splash image, then routes the user either to MainActivity or to a one-time offer screen.
 * Once Glide has loaded the image or failed, startNextActivity() checks a stored flag. If the
 * offer was already shown, MainActivity opens after a 3.5-second delay; otherwise the app signs in
 * anonymously to Firebase and reads one configuration document from Firestore. Only a document
 * that enables the offer opens OTOActivity with its image and price texts, and every failure or
 * missing value falls back to MainActivity. Each exit finishes this activity with a fade
 * transition.
 */
package info.bridarex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import info.bridarex.android.utils.PreferenceUtils

class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp: WindowManager.LayoutParams = window.attributes
        // Display cutout modes exist from Android 9; short-edges lets the splash draw into a
        // cutout on the short sides of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.activity_splash)
        initViews(this)
    }

    /**
     * Both listener methods return true, which tells Glide the event is handled, so Glide does not
     * set the drawable on the view itself and onResourceReady sets it by hand. Either outcome
     * moves on, so an image that fails to load never holds the user on this screen.
     */
    private fun initViews(context: Context) {
        Glide.with(this)
                .load(R.drawable.splash)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        startNextActivity(context)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<AppCompatImageView>(R.id.ivSplash).setImageDrawable(resource)
                        startNextActivity(context)
                        return true
                    }
                })
                .into(findViewById<AppCompatImageView>(R.id.ivSplash))
    }

    private fun startNextActivity(context: Context) {
        // True means the offer was shown before, so no network work happens and the splash stays
        // visible for 3500 ms before MainActivity opens.
        if (PreferenceUtils.getIsOTOShownFromPref(context)) {
            // Handler() binds to the looper of the calling thread, here the main thread, so run()
            // starts the activity on the UI thread.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    startActivity(Intent(context, MainActivity::class.java))
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                }
            }, 3500)
        } else {
            signInAnonymously(context)
        }
    }

    /**
     * The catch below only covers exceptions thrown while starting sign-in. Errors inside the
     * callbacks arrive later on their own paths, and each of those paths also ends in
     * openMainActivity().
     */
    private fun signInAnonymously(context: Context) {
        val errorMessage = getString(R.string.msg_something_went_wrong)
        try {
            val mAuth = FirebaseAuth.getInstance()

            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, object : OnCompleteListener<AuthResult?> {
                        override fun onComplete(task: Task<AuthResult?>) {
                            if (task.isSuccessful()) {
                                val firebaseFireStore: FirebaseFirestore =
                                        FirebaseFirestore.getInstance()
                                // Firestore accepts settings only before the instance is used for
                                // anything else; these settings turn on the local cache.
                                val settings = FirebaseFirestoreSettings.Builder()
                                        .setPersistenceEnabled(true)
                                        .build()
                                firebaseFireStore.setFirestoreSettings(settings)
                                val collectionOTOConfigurations: CollectionReference =
                                        firebaseFireStore.collection("magic_ball_config")
                                // At most one document is fetched; with persistence on, get() can
                                // fall back to cached data when the server cannot be reached.
                                collectionOTOConfigurations.limit(1).get()
                                        .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {
                                            override fun onSuccess(documentSnapshots: QuerySnapshot) {
                                                // An empty collection gives size 0 and leads to
                                                // MainActivity.
                                                if (documentSnapshots.size() == 1) {
                                                    val queryDocumentSnapshot =
                                                            documentSnapshots.documents[0]
                                                    if (queryDocumentSnapshot != null) {
                                                        val oTOConfigurationsData =
                                                                queryDocumentSnapshot.data
                                                        if (oTOConfigurationsData != null) {
                                                            if (oTOConfigurationsData.containsKey("show-oto-on-app-starts")) {
                                                                // toString() turns the stored value into text.
                                                                // So both a boolean true and the string "true", in
                                                                // any letter case, enable the promotion.
                                                                val enableOTO =
                                                                    oTOConfigurationsData["show-oto-on-app-starts"].toString()
                                                                if (enableOTO.equals("true", true)) {
                                                                    // Kotlin's toString() on a missing key gives the
                                                                    // text "null", so an absent regularPrice reaches
                                                                    // OTOActivity as the string "null", not as a null
                                                                    // extra.
                                                                    val promotionImage =
                                                                        oTOConfigurationsData["promotionImage"].toString()
                                                                    val regularPrice =
                                                                        oTOConfigurationsData["regularPrice"].toString()
                                                                    val discountPrice =
                                                                        oTOConfigurationsData["discountedPrice"].toString()
                                                                    val hideAdsPrice =
                                                                        oTOConfigurationsData["hideAdsPrice"].toString()
                                                                    // Arguments follow the parameter order of
                                                                    // openOTOActivity(), so hideAdsPrice comes before
                                                                    // discountPrice.
                                                                    openOTOActivity(
                                                                        context,
                                                                        promotionImage,
                                                                        regularPrice,
                                                                        hideAdsPrice,
                                                                        discountPrice
                                                                    )
                                                                } else {
                                                                    openMainActivity()
                                                                }
                                                            } else {
                                                                openMainActivity()
                                                            }
                                                        } else {
                                                            openMainActivity()
                                                        }
                                                    } else {
                                                        openMainActivity()
                                                    }
                                                } else {
                                                    openMainActivity()
                                                }
                                            }
                                        }
                                        )
                                        .addOnFailureListener(object : OnFailureListener {
                                            // A failed query, for example offline with no cached
                                            // data, also falls back to MainActivity.
                                            override fun onFailure(e: Exception) {
                                                e.printStackTrace()
                                                openMainActivity()
                                            }
                                        })
                            } else {
                                // A failed sign-in skips the configuration read entirely.
                                task.exception?.printStackTrace()
                                openMainActivity()
                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
            openMainActivity()
        }
    }

    /**
     * Hands the four texts to OTOActivity under fixed extra keys, so the receiving screen has to
     * read these same key strings. finish() then closes the splash so that Back does not return to
     * it.
     */
    fun openOTOActivity(
        context: Context,
        promotionImage: String?,
        regularPrice: String?,
        hideAdsPrice: String?,
        discountPrice: String?
    ) {
        val i = Intent(context, OTOActivity::class.java)
        i.putExtra("INTENT_EXTRA_PROMOTION_IMAGE", promotionImage)
        i.putExtra("INTENT_EXTRA_REGULAR_PRICE", regularPrice)
        i.putExtra("INTENT_EXTRA_HIDE_ADS_PRICE", hideAdsPrice)
        i.putExtra("INTENT_EXTRA_DISCOUNT_PRICE", discountPrice)
        startActivity(i)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    /**
     * Shared fallback for every path that does not show the offer; finish() removes the splash
     * from the back stack.
     */
    fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

}
