/*
 * Shows a full-screen, transparent dialog with an image, a message and a custom font, and closes
 * it on a tap or after a delay. The dialog property is built first, and MyDialog sets its content
 * view in its own initializer, so the init block can look up views at once. The init block styles
 * the window and the views. show() then displays the dialog and, unless timeout is zero, posts a
 * delayed close on a Handler.
 */
package info.bridarex.android

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class HelperView(private val context: Context, msg: String, canceledOnTouchOutside: Boolean = false, private var timeout: Long = 10000) {

    val dialog: MyDialog = MyDialog(context, R.style.CustomDialogTheme)
    private val imageView: ImageView
    private val layout: RelativeLayout

    init {
        imageView = dialog.findViewById<ImageView>(R.id.imageView)
        layout = dialog.findViewById<RelativeLayout>(R.id.layout)

        // Any tap on the root layout closes the dialog, whatever canceledOnTouchOutside says.
        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.cancel()
                dialog.dismiss()
            }
        })

        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        val layoutWindow = dialog.window!!
        val attributes = layoutWindow.getAttributes();
        attributes.gravity = Gravity.FILL_VERTICAL
        // Clears only the dim flag and keeps the other flags, so content behind the dialog is not
        // darkened; the window then fills the screen in both directions.
        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutWindow.attributes = attributes

        val background = layout.background
        // 180 of 255 makes the layout background about 70% opaque, so the content behind shows
        // through.
        background.alpha = 180

        imageView.setImageResource(R.drawable.hands_ipad)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val textView1 = dialog.findViewById(R.id.textView1) as TextView
        val textView2 = dialog.findViewById(R.id.textView2) as TextView
        textView1.text = msg

        // Needs MyApplication.onCreate to have run, since instance is lateinit; the same asset
        // font goes on both text views, while only textView1 gets text here.
        val typeface = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf");
        textView1.typeface = typeface
        textView2.typeface = typeface

    }

    fun show() {
        dialog.show()
        // A timeout of 0 keeps the dialog up until it is tapped; the default of 10000 ms closes it
        // after ten seconds.
        if (timeout != 0L) {
            // The no-argument Handler binds to the calling thread's Looper, so show() must be
            // called on a thread that has one, such as the main thread; any exception from cancel
            // or dismiss is swallowed.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    try {
                        dialog.cancel()
                        dialog.dismiss()
                    } catch (e: Exception) {

                    }
                }
            }, timeout)
        }
    }

    /**
     * Setting the content view in init rather than in onCreate lets HelperView find views before
     * show() is called.
     */
    inner class MyDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
        init {
            setContentView(R.layout.custom_dlg);
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A translucent status bar lets the full-screen window draw behind it on KitKat and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            val params = window?.attributes

            // Let the dialog extend into the display cutout area
            if (params != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}
