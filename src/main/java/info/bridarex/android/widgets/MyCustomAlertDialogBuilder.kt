/*
 * Builds an AlertDialog from a fixed layout of seven buttons and styles every one of them with an
 * asset font and a background color. Unlike the title and message builder, it styles the buttons
 * directly in create(), because they belong to the inflated view and exist before the dialog is
 * shown. No click handlers are attached here, so callers reach the buttons through the public
 * view. The window is made slightly translucent before it is returned.
 */
package info.bridarex.android.widgets

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button

import info.bridarex.android.MyApplication
import info.bridarex.android.R

class MyCustomAlertDialogBuilder(context: Context) :
    AlertDialog.Builder(context, R.style.CustomDialog) {
    /**
     * Inflated once per builder, so calling create() twice styles the same buttons and gives both
     * dialogs the same view.
     */
    val view: View = View.inflate(context, R.layout.information_custom_alert_dialog_layout, null)

    init {
        setView(view)
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        // Each id must exist in the inflated layout and be a Button, or create() throws.
        val removeAds = view.findViewById<Button>(R.id.removeAds)
        val getAccel = view.findViewById<Button>(R.id.getAccel)
        val getSupport = view.findViewById<Button>(R.id.getSupport)
        val getRate = view.findViewById<Button>(R.id.getRate)
        val getInvite = view.findViewById<Button>(R.id.getInvite)
        val getPrivacyPolicy = view.findViewById<Button>(R.id.getPrivacyPolicy)
        val getChancel = view.findViewById<Button>(R.id.getChancel)

        // The typeface is loaded from assets on every create() call and shared by all seven
        // buttons.
        val typeface = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf")
        removeAds.typeface = typeface
        // This uses the getColor form without a theme, so the color resolves without theme
        // attributes, unlike the M-and-later path in CustomFontAlertDialogBuilder.
        removeAds.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getAccel.typeface = typeface
        getAccel.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getSupport.typeface = typeface
        getSupport.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getRate.typeface = typeface
        getRate.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getInvite.typeface = typeface
        getInvite.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getPrivacyPolicy.typeface = typeface
        getPrivacyPolicy.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))
        getChancel.typeface = typeface
        getChancel.setBackgroundColor(MyApplication.instance
            .resources.getColor(R.color.colorBackground))

        // The window exists once super.create() returns, so !! holds here; alpha 0.9 matches the
        // other custom builder.
        val lp = dialog.window!!.attributes
        lp.alpha = 0.9f
        dialog.window!!.attributes = lp

        return dialog
    }
}
