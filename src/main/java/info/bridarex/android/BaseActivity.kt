/*
 * Sets up a full-screen shake-to-answer screen, sizes a square OpenGlView and five corner buttons
 * from the display dimensions, and wires each button to a dialog or sharing flow. A Shaker
 * callback drives each answer cycle: it stops detection, vibrates, loads the answer sound, passes
 * the answer number to the OpenGlView, tints the ring image and queues the next answer. The view
 * then calls back through answerShown and animationEnd, which play the sound, fade the ring in and
 * restart detection. Sounder resources are loaded in onResume and released in onPause. removeAds,
 * unlockEBook and onFirstInit are empty hooks for subclasses.
 */
package info.bridarex.android

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import info.bridarex.android.GLView.AnimationCallback
import info.bridarex.android.GLView.AnswerCallback
import info.bridarex.android.GLView.OpenGlView
import info.bridarex.android.constants.Constants
import info.bridarex.android.utils.PreferenceUtils
import info.bridarex.android.utils.Preferences
import info.bridarex.android.widgets.CustomFontAlertDialogBuilder
import info.bridarex.android.widgets.MyCustomAlertDialogBuilder
import info.bridarex.android.widgets.SeekBarPreferences

/**
 * Base activity for all app
 */
open class BaseActivity : Activity(), AnimationCallback, AnswerCallback {

    /** Some images based on 1024 x 768 & 748 x 1024  */
    val fourToThree = 1.3333333333f

    /** Get the [OpenGlView] */
    private var glView: OpenGlView? = null

    /** The main view of the application */
    private var mView: View? = null

    /** The shaker for sensors */
    private var shaker: Shaker? = null

    /**
     * Builds the screen in order: inflate the layout, derive one scale factor from the screen
     * shape, resize the visualizer and buttons, attach click handlers, show the mute and lock
     * state, and finally create the Shaker whose callback runs each answer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Get the main view
        mView = View.inflate(this@BaseActivity, R.layout.activity_main, null)
        setContentView(mView as View)

        // Get the main image
        findViewById<ImageView>(R.id.imgview).setImageResource(R.drawable.mask)
        findViewById<ImageView>(R.id.imgview).scaleType = ImageView.ScaleType.CENTER_CROP
        findViewById<ImageView>(R.id.imgview).layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // ringview starts fully opaque but hidden; only animationEnd makes it visible, with a
        // fade.
        findViewById<ImageView>(R.id.ringview).alpha = 1f
        findViewById<ImageView>(R.id.ringview).visibility = View.INVISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets the layout draw beneath it on KitKat and later.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        val attributes = window.attributes

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges cutout mode lets the window extend into a display cutout on the short
            // edges; onAttachedToWindow then moves the help button clear of it.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Get the display metrics of the screen
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        var scale = 1f
        var buttonDim = 0
        var buttonMargin = 0
        var viewDim = 0

        // Screens no taller than 4:3 scale by width against a 748 px base, taller ones by height
        // against 1024 px; both branches then derive the same sizes from that scale, with toInt
        // truncating. Example: 1080x1920 gives 1.78 > 1.333, so scale = 1.875, buttonDim = 120,
        // buttonMargin = 22 and viewDim = 750. Example: 1200x1500 gives 1.25, so scale ≈ 1.604,
        // buttonDim = 102, buttonMargin = 19 and viewDim = 641.
        if (height / width.toFloat() <= fourToThree) {
            scale = width / 748f
            buttonDim = (64 * scale).toInt()
            buttonMargin = (12 * scale).toInt()
            viewDim = (400 * scale).toInt()
        } else {
            scale = height / 1024f
            buttonDim = (64 * scale).toInt()
            buttonMargin = (12 * scale).toInt()
            viewDim = (400 * scale).toInt()
        }

        // Resize the OpenGlView based on the display metrics
        val parameters = findViewById<OpenGlView>(R.id.visualizer).layoutParams
        // The visualizer is kept square, viewDim on each side.
        parameters.width = viewDim
        parameters.height = viewDim
        findViewById<OpenGlView>(R.id.visualizer).layoutParams = parameters

        // Resize the sound button based on the display metrics
        var buttonParameters = findViewById<ImageButton>(R.id.soundButton).layoutParams as RelativeLayout.LayoutParams
        // The cast requires each resized view's parent to be a RelativeLayout; any other parent
        // throws ClassCastException. The same margin and size block repeats for the e-book, help,
        // share and info buttons.
        buttonParameters.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
        buttonParameters.width = buttonDim
        buttonParameters.height = buttonDim
        findViewById<ImageButton>(R.id.soundButton).layoutParams = buttonParameters

        // The sound dialog, not this click, swaps the button icon once the volume changes.
        findViewById<ImageButton>(R.id.soundButton).setOnClickListener { showSoundPreferences() }


        // The lock badge is hidden if either unlock flag is set; the ?. call skips the change when
        // the layout has no ivLock view.
        if (PreferenceUtils.getIsUnlockAllFromPref(this) || PreferenceUtils.getIsUnlockEBookRegularFromPref(this)) {
            findViewById<AppCompatImageView>(R.id.ivLock)?.visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivLock)?.visibility = View.VISIBLE
        }

        // Resize the e-book button based on the display metrics

        buttonParameters = findViewById<FrameLayout>(R.id.flEBook).layoutParams as RelativeLayout.LayoutParams
        buttonParameters.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
        buttonParameters.width = buttonDim
        buttonParameters.height = buttonDim
        findViewById<FrameLayout>(R.id.flEBook).layoutParams = buttonParameters

        // unlockEBook does nothing here, so the e-book button has an effect only in a subclass
        // that overrides it.
        findViewById<FrameLayout>(R.id.flEBook).setOnClickListener { unlockEBook() }


        // Resize the help button based on the display metrics

        buttonParameters = findViewById<ImageButton>(R.id.helpButton).layoutParams as RelativeLayout.LayoutParams
        // These help-button margins are the starting values that onAttachedToWindow may widen to
        // clear a cutout.
        buttonParameters.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
        buttonParameters.width = buttonDim
        buttonParameters.height = buttonDim
        findViewById<ImageButton>(R.id.helpButton).layoutParams = buttonParameters

        findViewById<ImageButton>(R.id.helpButton).setOnClickListener { showHelp() }


        // Resize the share button based on the display metrics

        buttonParameters = findViewById<ImageButton>(R.id.shareButton).layoutParams as RelativeLayout.LayoutParams
        buttonParameters.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
        buttonParameters.width = buttonDim
        buttonParameters.height = buttonDim
        findViewById<ImageButton>(R.id.shareButton).layoutParams = buttonParameters

        findViewById<ImageButton>(R.id.shareButton).setOnClickListener { shareBall() }


        // Resize the info button based on the display metrics

        buttonParameters = findViewById<ImageButton>(R.id.infoButton).layoutParams as RelativeLayout.LayoutParams
        buttonParameters.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin)
        buttonParameters.width = buttonDim
        buttonParameters.height = buttonDim
        findViewById<ImageButton>(R.id.infoButton).layoutParams = buttonParameters

        findViewById<ImageButton>(R.id.infoButton).setOnClickListener { showInfo() }

        // Check to see if the volume is currently muted
        if (Preferences.getFloat(MyApplication.instance, Preferences.TAG_VOLUME, 0.5f) == 0f) {
            // The 0.5f default means an unset volume counts as audible; only an exact stored 0f
            // switches to the muted icon.
            findViewById<ImageButton>(R.id.soundButton).setImageResource(R.drawable.soundoff)
        }

        // Create the manager and configure the objects
        glView = findViewById<OpenGlView>(info.bridarex.android.free.R.id.visualizer)
        // An answer is prepared before any shake, so the first shake already has one ready; the
        // shake handler prepares the next one after using the current one.
        Answer.prepareAnswer()
        shaker = Shaker(this@BaseActivity, object : ShakerResult {

            // Detection stops first so further shake events during the animation cannot start a
            // second answer; animationEnd turns detection back on.
            override fun shakeDetected() {
                // Disable further shake detection
                shaker?.stopDetecting()

                val vibsvc = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A 150 ms pulse; on Android O and later it uses amplitude 10 on the 1–255
                    // scale, and older versions use the plain duration call.
                    vibsvc.vibrate(VibrationEffect.createOneShot(150, 10))
                } else {
                    vibsvc.vibrate(150)
                }

                // The raw sound name is built from the answer number, with the last letter chosen
                // by the VoiceType setting: answer 7 gives "s7s" for type 0 and "s7k" for any
                // other type.
                var answerSound = "s" + Answer.answer + "s"
                if (Preferences.getInteger(MyApplication.instance, "VoiceType", 0) != 0) {
                    answerSound = "s" + Answer.answer + "k"
                }

                // getIdentifier returns 0 when no raw resource has that name, so loadAnswer
                // receives 0, not -1, for a missing sound.
                Sounder.instance.loadAnswer(getResourceId(answerSound, "raw", packageName))

                // Show the answer on the OpenGlView
                glView!!.changeAnswer(Answer.answer)

                // Answer ranges choose the ring tint: 2–5, 6–10, 11–16 and 17–22. Any other
                // number, such as 1, leaves whatever image ringview already had.
                if (2 <= Answer.answer && 5 >= Answer.answer) {
                    findViewById<ImageView>(R.id.ringview).setImageResource(R.drawable.mask_aqua1024)
                }
                if (6 <= Answer.answer && 10 >= Answer.answer) {
                    findViewById<ImageView>(R.id.ringview).setImageResource(R.drawable.mask_blue1024)
                }
                if (11 <= Answer.answer && 16 >= Answer.answer) {
                    findViewById<ImageView>(R.id.ringview).setImageResource(R.drawable.mask_green1024)
                }
                if (17 <= Answer.answer && 22 >= Answer.answer) {
                    findViewById<ImageView>(R.id.ringview).setImageResource(R.drawable.mask_red1024)
                }

                // The ring is reset for this answer by clearing the previous fade, restoring
                // full-screen layout and hiding it until animationEnd fades it in.
                findViewById<ImageView>(R.id.ringview).clearAnimation()
                findViewById<ImageView>(R.id.ringview).scaleType = ImageView.ScaleType.CENTER_CROP
                findViewById<ImageView>(R.id.ringview).layoutParams =
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                findViewById<ImageView>(R.id.ringview).visibility = View.INVISIBLE

                // Get a new answer
                Answer.prepareAnswer()
                Sounder.instance.playFadeIn()

            }
        })
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Runs on Android P and later once the window is attached, when root insets can be read; the
     * ?. chain yields null when there are no insets or no cutout, and the loop is skipped.
     */
    override fun onAttachedToWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val brs = window.decorView.rootWindowInsets?.displayCutout?.boundingRects

            val screenSize = Point()
            val display = windowManager.defaultDisplay
            display.getSize(screenSize)

            // Move the help button away from any display cutout it overlaps
            if (brs != null) {
                for (br in brs) {
                    val params = findViewById<ImageButton>(R.id.helpButton).layoutParams as RelativeLayout.LayoutParams
                    // The tested x is screenSize.x minus half the button width plus its right
                    // margin. Example: 1080 - 60 + 22 = 1042; a cutout spanning 1000–1080 contains
                    // it, so the right margin grows by the cutout width, 80, to 102.
                    if ((screenSize.x - params.width / 2 + params.rightMargin) <= br.right &&
                        (screenSize.x - params.width / 2 + params.rightMargin) >= br.left) {
                        // params is read fresh on each pass, so every overlapping cutout adds its
                        // own width to the margin already set.
                        params.setMargins(params.leftMargin, params.topMargin, br.width() + params.rightMargin, params.bottomMargin)
                        findViewById<ImageButton>(R.id.helpButton).layoutParams = params
                    }

                }
            }
        }
    }

    /**
     * While the activity is in the background, sounds are released and shakes are ignored;
     * onResume reverses both.
     */
    override fun onPause() {
        super.onPause()
        Sounder.instance.dispose() // Free the sound resources
        shaker?.stopDetecting()
    }

    override fun onResume() {
        super.onResume()
        // Sounds are loaded before detection starts, so an early shake finds Sounder ready.
        Sounder.instance.init() // Load the sounds
        shaker?.startDetecting()
        // IS_FIRST_RUN is kept as a float; the default of 1f shows help on first launch, and
        // showHelp's dismiss listener clears it to 0f.
        if (Preferences.getFloat(MyApplication.instance, Preferences.IS_FIRST_RUN, 1f) == 1f) {
            showHelp()
        }
    }

    /**
     * Answer callback implementation
     */
    override fun answerShown() {
        // runOnUiThread posts the work to the main thread, which the view calls here need.
        runOnUiThread {
            Sounder.instance.playAnswer()
            findViewById<ImageView>(R.id.ringview).clearAnimation()
        }
    }

    override fun animationEnd() {
        runOnUiThread {
            // The ring fades from transparent to opaque over 1500 ms, and fillAfter keeps it
            // opaque after the animation ends.
            val alphaup = AlphaAnimation(0f, 1f)
            alphaup.duration = 1500
            alphaup.fillAfter = true
            findViewById<ImageView>(R.id.ringview).alpha = 1f
            findViewById<ImageView>(R.id.ringview).startAnimation(alphaup)
            findViewById<ImageView>(R.id.ringview).visibility = View.VISIBLE
            // glView!! throws if the visualizer was not found; restarting detection here closes
            // the cycle that shakeDetected opened.
            glView!!.answerCompleted()
            shaker?.startDetecting()

        }
    }

    /**
     * Shows the sound preferences
     */
    fun showSoundPreferences() {
        val soundPreferences = SoundPreferences(this@BaseActivity)
        soundPreferences.setTitle("Sound preferences")
        // The OK listener is empty, so the button only closes the dialog.
        soundPreferences.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> })
        val dialog = soundPreferences.create()
        // The listener is attached after create() and updates the icon from the stored volume;
        // here an unset volume reads as 0f and shows the off icon.
        soundPreferences.setSoundListner(object : SoundListner {
            override fun onOffChange() {
                if (Preferences.getFloat(MyApplication.instance, Preferences.TAG_VOLUME, 0f) == 0f) {
                    findViewById<ImageButton>(R.id.soundButton).setImageResource(R.drawable.soundoff)
                } else {
                    findViewById<ImageButton>(R.id.soundButton).setImageResource(R.drawable.soundon)
                }
            }
        })
        dialog.show()
    }

    /**
     * Shares ball
     */
    fun shareBall() {
        // This method does nothing unless the shaker exists and reports canDetect. It queries the
        // apps that accept plain-text ACTION_SEND and builds a separate intent pinned to each app
        // in a five-package list. The first listed package gets only the link, the second a short
        // message plus the link, and the other three a longer pitch plus the link. Apps outside
        // the list are left out.
        if (shaker?.canDetect == true) {
            val shareSubject = "Check it out!"; // For email only
            val intents = ArrayList<Intent>()
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            // Look for matching apps
            val resInfo = packageManager
                .queryIntentActivities(sendIntent, 0)
            if (!resInfo.isEmpty()) {
                for (info in resInfo) {
                    val packageName = info.activityInfo.packageName
                    val from = Intent(Intent.ACTION_SEND)
                    from.type = "text/plain"
                    from.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                    if (TextUtils.equals(packageName, "com.facebook.katana")) {
                        from.putExtra(Intent.EXTRA_TEXT, "http://www.answers-app.example")
                        from.setPackage(packageName)
                        intents.add(from)
                    } else if (TextUtils.equals(packageName, "com.twitter.android")) {
                        val twitterMsg = "Hey! Check this fun app!"
                        val twitterUrl = "http://www.answers-app.example"
                        from.putExtra(Intent.EXTRA_TEXT, "$twitterMsg\n$twitterUrl")
                        from.setPackage(packageName)
                        intents.add(from)
                    } else if (TextUtils.equals(packageName, "com.viber.voip")
                        || TextUtils.equals(packageName, "com.google.android.apps.plus")
                        || TextUtils
                            .equals(packageName, "com.whatsapp")) {
                        val handySuffix = "Have some decisions to make? "
                            .plus("Any doubts?").plus("\n")
                            .plus("BridaRex will help you find right answers to life’s challenging questions!")
                            .plus("\n").plus("http://www.answers-app.example")

                        from.putExtra(Intent.EXTRA_TEXT, handySuffix)
                        from.setPackage(packageName)
                        intents.add(from)
                    }
                }
                // The chooser targets the first intent and lists the rest through
                // EXTRA_INITIAL_INTENTS, so only the pinned apps appear; removeAt(0) keeps the
                // first one from showing twice. With two matches, the chooser gets one target and
                // one extra entry.
                if (intents.size > 0) {
                    // Create a chooser based on the first item
                    val chooser = Intent.createChooser(intents.removeAt(0),
                        "Share BridaRex")

                    // Add the rest of the intents to the chooser
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents
                        .toTypedArray())
                    startActivity(chooser)
                } else {
                    // Runs only when no listed app is installed: apps that handle a mailto:
                    // ACTION_SENDTO each get a message/rfc822 ACTION_SEND, and Html.fromHtml turns
                    // the <br> tags into line breaks in the body.
                    val emailIntents = ArrayList<Intent>()

                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    val emailAppList = packageManager.queryIntentActivities(emailIntent, 0)

                    if (!emailAppList.isEmpty()) {
                        for (info in emailAppList) {
                            val emailPackageName = info.activityInfo.packageName
                            val from = Intent(Intent.ACTION_SEND)
                            from.type = "message/rfc822"
                            from.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                            val textIntro = "Have some decisions to make? "
                            val textMiddleP = "Trying to make a choice? Any doubts?<br>"
                            val textMiddleA = "BridaRex will help you find right answers to life’s challenging questions!<br><br>"
                            val textMiddleG = "Click here for Android app: http://www.answers-app.example"
                            val intentMsg = StringBuilder()
                            intentMsg.append(textIntro).append(textMiddleP).append(textMiddleA).append(textMiddleG)
                            val emailBody = Html.fromHtml(intentMsg.toString())
                            from.putExtra(Intent.EXTRA_TEXT, emailBody)
                            from.setPackage(emailPackageName)
                            emailIntents.add(from)
                        }
                    }
                    if (emailIntents.size > 0) {
                        // Create a chooser based on the first item
                        val chooser = Intent.createChooser(emailIntents.removeAt(0), "Share BridaRex")

                        // Add the rest of the intents to the chooser
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toTypedArray())
                        startActivity(chooser)
                    } else {
                        // A toast is shown when no app matched either query, so a tap always gives
                        // some feedback.
                        runOnUiThread {
                            Toast.makeText(this@BaseActivity.applicationContext, "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
        }

    }

    /**
     * Shows help
     */
    fun showHelp() {
        // Like shareBall, this does nothing unless the shaker reports canDetect.
        if (shaker?.canDetect == true) {
            val helpView = HelperView(this@BaseActivity, "")

            helpView.dialog.setOnDismissListener {
                // Only on the first run does closing help lead to the accelerometer tip, and
                // clearing the flag right after keeps it from appearing again.
                if (Preferences.getFloat(MyApplication.instance, Preferences.IS_FIRST_RUN, 1f) == 1f) {
                    showAlertAccelerometer()
                    Preferences.putFloat(MyApplication.instance,
                        Preferences.IS_FIRST_RUN,
                        0f)
                }
            }

            helpView.show()
        }
    }

    /**
     * Show info
     */
    fun showInfo() {
        // Does nothing unless the shaker reports canDetect. Every button in the dialog cancels it;
        // invite, the accelerometer dialog and support are started before the cancel.
        if (shaker?.canDetect == true) {

            val builder = MyCustomAlertDialogBuilder(this)
            val alertDialog = builder.create()

            val removeAds = builder.view.findViewById<Button>(R.id.removeAds)

            // The remove-ads button is hidden when either the unlock-all flag or the remove-ads
            // flag is set.
            if (PreferenceUtils.getIsUnlockAllFromPref(this)
                || PreferenceUtils.getIsRemoveAdsRegularFromPref(this)) {
                removeAds.visibility = View.GONE
            } else {
                removeAds.visibility = View.VISIBLE
            }

            removeAds.setOnClickListener {
                alertDialog.cancel()
                this@BaseActivity.removeAds()
            }

            builder.view.findViewById<Button>(R.id.getChancel).setOnClickListener {
                alertDialog.cancel()
            }

            builder.view.findViewById<Button>(R.id.getRate).setOnClickListener {
                alertDialog.cancel()
                val myAppUri = Uri.parse("market://details?id=info.bridarex.android.free")
                val intent = Intent(Intent.ACTION_VIEW, myAppUri)

                // The store page opens only if some activity resolves the market: URI; otherwise a
                // toast is shown instead of risking ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    runOnUiThread {
                        Toast.makeText(this@BaseActivity.applicationContext, "There are no play market installed.",
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }

            builder.view.findViewById<Button>(R.id.getInvite).setOnClickListener {
                invite()
                alertDialog.cancel()
            }

            builder.view.findViewById<Button>(R.id.getAccel).setOnClickListener {
                showAccelerometerPreferences()
                alertDialog.cancel()
            }

            builder.view.findViewById<Button>(R.id.getSupport).setOnClickListener {
                support()
                alertDialog.cancel()
            }

            alertDialog.show()

            // privacyPolicy catches its own failures, so this click cannot crash the activity.
            builder.view.findViewById<Button>(R.id.getPrivacyPolicy).setOnClickListener {
                privacyPolicy()
                alertDialog.cancel()
            }

            alertDialog.show()

        }
    }


    /**
     * Gets a resource id by its name, type and package
     * @param pVariableName
     * @param pResourcename
     * @param pPackageName
     * @return resource id, or -1 on failure
     */
    fun getResourceId(pVariableName: String, pResourcename: String, pPackageName: String): Int {
        // getIdentifier itself returns 0 when nothing matches; -1 comes only from the catch block.
        try {
            return resources.getIdentifier(pVariableName, pResourcename, pPackageName)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

    }

    /**
     * Empty hook, reached from the info dialog's remove-ads button; it has an effect only when a
     * subclass overrides it.
     */
    open fun removeAds() {
    }

    open fun unlockEBook() {
    }

    /**
     * Shows accelerometer preferences
     */
    fun showAccelerometerPreferences() {
        // The neutral button has a null listener and only closes the dialog; only Ok stores the
        // current seek progress under TAG_ACCELEROMETER.
        val accelPreferences = SeekBarPreferences(this@BaseActivity)
        accelPreferences.setTitle("Accelerometer adjust")
        accelPreferences.setNeutralButton("Chancel", null)
        accelPreferences.setMessage("Sensitivity")
        accelPreferences.setPositiveButton("Ok") { dialog, which ->
            Preferences.putInteger(MyApplication.instance,
                Preferences.TAG_ACCELEROMETER,
                accelPreferences.curentSeekProgress)
        }
        accelPreferences.create().show()
    }

    /**
     * Shows alert for accelerometer
     */
    fun showAlertAccelerometer() {
        // show() returns the dialog, so its dismiss listener chains a second tip after the first
        // closes by any means. Only that tip's OK click calls onFirstInit; closing it another way,
        // such as with Back, skips the hook.
        CustomFontAlertDialogBuilder(this).setTitle("Magic Ball")
            .setMessage("If the answer wouldn’t appear after shake, please, shake harder or adjust accelerometer sensitivity from the bottom right menu.")
            .setNeutralButton("OK", null).show().setOnDismissListener { dialog ->
                CustomFontAlertDialogBuilder(this).setTitle("Magic Ball")
                    .setMessage("Check new charming woman voice. You may set it in sound settings.")
                    .setNeutralButton("OK", { dialog, which -> onFirstInit() })
                    .show()
            }
    }

    /**
     * Empty hook called after the first-run tips; subclasses override it for first-launch setup.
     */
    open fun onFirstInit() { }

    /**
     * Opens the privacy policy
     */
    fun privacyPolicy() {
        try {
            // Any exception from startActivity, such as no app that can view the link, is printed
            // and ignored.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://answers-app.example/PrivacyPolicy.html")))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Send support request
     */
    fun support() {

        // Same chooser pattern as shareBall's email fallback: one message/rfc822 intent per
        // mailto: handler, with the support address in EXTRA_EMAIL and an empty subject and body.
        val intents = ArrayList<Intent>()
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        val emailAppList = packageManager.queryIntentActivities(intent, 0)

        if (!emailAppList.isEmpty()) {
            for (info in emailAppList) {
                val packageName = info.activityInfo.packageName
                val from = Intent(Intent.ACTION_SEND)
                from.type = "message/rfc822"
                from.putExtra(Intent.EXTRA_EMAIL, Constants.SUPPORT_EMAIL_URI)
                from.putExtra(Intent.EXTRA_SUBJECT, "")
                from.putExtra(Intent.EXTRA_TEXT, "")
                from.setPackage(packageName)
                intents.add(from)
            }
        }

        if (intents.size > 0) {
            // Create a chooser based on the first item
            val chooser = Intent.createChooser(intents.removeAt(0),
                "Send support message")

            // Add the rest of the intents to the chooser
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents
                .toTypedArray())
            startActivity(chooser)
        } else {
            runOnUiThread {
                Toast.makeText(this@BaseActivity.applicationContext, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Send the invite
     */
    fun invite() {

        // Builds the same HTML email pitch as shareBall's fallback, but goes straight to email
        // apps and skips the canDetect check; the info dialog's invite button calls it.
        val shareSubject = "Check it out!"; // For email only
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        val emailAppList = packageManager.queryIntentActivities(intent, 0)
        val intents = ArrayList<Intent>()
        if (!emailAppList.isEmpty()) {
            for (info in emailAppList) {
                val packageName = info.activityInfo.packageName
                val from = Intent(Intent.ACTION_SEND)
                from.type = "message/rfc822"
                from.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                val textIntro = "Have some decisions to make?? "
                val textMiddleP = "Trying to make a choice? Any doubts?<br>"
                val textMiddleA = "BridaRex will help you find right answers to life’s challenging questions!<br><br>"
                val textMiddleG = "Click here for Android app: http://www.answers-app.example"
                val intentMsg = StringBuilder()
                intentMsg.append(textIntro).append(textMiddleP).append(textMiddleA).append(textMiddleG)
                val emailBody = Html.fromHtml(intentMsg.toString())
                from.putExtra(Intent.EXTRA_TEXT, emailBody)
                from.setPackage(packageName)
                intents.add(from)
            }
        }
        if (intents.size > 0) {
            // Create a chooser based on the first item
            val chooser = Intent.createChooser(intents.removeAt(0), "Share BridaRex")

            // Add the rest of the intents to the chooser
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents
                .toTypedArray())
            startActivity(chooser)
        } else {
            runOnUiThread {
                Toast.makeText(this@BaseActivity.applicationContext, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show()
            }
        }

    }


}
