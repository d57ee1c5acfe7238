/*
 * Builds an AlertDialog whose content is an inflated custom layout, and routes setTitle and
 * setMessage text into that layout's TextViews rather than the stock title and message. Fonts and
 * colors are applied in an OnShowListener set in create(), because the dialog's buttons can be
 * fetched only once it is shown. The window is made slightly translucent before the dialog is
 * returned. Both steps depend on MyApplication.instance already being set.
 */
package info.bridarex.android.widgets

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.TextView

import info.bridarex.android.MyApplication
import info.bridarex.android.R

class CustomFontAlertDialogBuilder(context: Context) :
    AlertDialog.Builder(context, R.style.CustomDialog) {
    /**
     * Declared nullable, but init dereferences it with !!, so a failed inflate throws during
     * construction.
     */
    val view: View? = View.inflate(context, R.layout.custom_alert_dialog, null)

    private var mTitle: TextView? = null
    private var mMessage: TextView? = null

    init {
        setView(view)

        // If either id is missing from the layout, the field stays null and the matching setter
        // silently does nothing.
        mTitle = view!!.findViewById<TextView>(R.id.alertTitle)
        mMessage = view.findViewById<TextView>(R.id.message)
    }

    /**
     * Returning this with the subclass type keeps chained calls on this builder; super is not
     * called, so the stock title area stays unset.
     */
    override fun setTitle(text: CharSequence): CustomFontAlertDialogBuilder {
        mTitle?.text = text
        return this
    }

    override fun setMessage(text: CharSequence): CustomFontAlertDialogBuilder {
        mMessage?.text = text
        return this
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        dialog.setOnShowListener { di ->
            val dialog = di as AlertDialog
            // getButton returns null for a button that does not exist, which is why every later
            // use goes through ?.
            val buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val buttonNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)

            // The typeface is loaded from assets again on every show, so reshowing the same dialog
            // repeats the load.
            val typeface = Typeface.createFromAsset(
                MyApplication.instance.assets, "fonts/font.ttf"
            )
            buttonPositive?.typeface = typeface
            // The getColor overload that takes a Theme exists only from API 23 (M); older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonPositive?.setBackgroundColor(
                    MyApplication.instance.resources.getColor(
                        R.color.colorBackground, MyApplication.instance.theme
                    )
                )
            } else {
                buttonPositive?.setBackgroundColor(
                    MyApplication.instance.resources.getColor(R.color.colorBackground)
                )
            }
            buttonNeutral?.typeface = typeface
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonNeutral?.setBackgroundColor(
                    MyApplication.instance.resources.getColor(
                        R.color.colorBackground, MyApplication.instance.theme
                    )
                )
            } else {
                buttonNeutral?.setBackgroundColor(
                    MyApplication.instance.resources.getColor(R.color.colorBackground)
                )
            }
            // The title and message fonts are also set here, at show time, so text set earlier
            // through the builder keeps this font.
            mTitle?.typeface = typeface
            mMessage?.typeface = typeface
        }

        // create() has produced the window, so !! holds here; alpha 0.9 makes the whole window 10%
        // transparent.
        val lp = dialog.window!!.attributes
        lp.alpha = 0.9f
        dialog.window!!.attributes = lp

        return dialog
    }
}
