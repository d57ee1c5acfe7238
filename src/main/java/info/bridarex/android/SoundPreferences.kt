/*
 * Builds an alert dialog for sound settings, with a switch that mutes or unmutes Sounder and two
 * radio buttons that store the voice type. The constructor inflates the layout, loads the current
 * state from Preferences and Sounder.volume, and wires listeners that write changes back at once.
 * setTitle writes into the layout's own title view. create() styles the positive button when the
 * dialog is shown and makes the window slightly transparent.
 */
package info.bridarex.android

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import info.bridarex.android.utils.Preferences

class SoundPreferences(context: Context) : AlertDialog.Builder(context, R.style.CustomDialog) {

    private var mTitle : TextView? = null;
    private var soundListner : SoundListner? = null;

    init {
        val view = View.inflate(context,R.layout.sound_preferences,null);
        setView(view)

        mTitle = view.findViewById(R.id.alertTitle) as TextView?;
        val toggle = view.findViewById(R.id.switchSound) as Switch;
        val radioGroup = view.findViewById(R.id.radioGroup) as RadioGroup;
        val radioButton1 = view.findViewById(R.id.radioButton1) as RadioButton;
        val radioButton2 = view.findViewById(R.id.radioButton2) as RadioButton;
        val typeface = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf");
        mTitle!!.typeface = typeface
        toggle.typeface = typeface
        radioButton1.typeface = typeface;
        radioButton2.typeface = typeface;

        // A stored VoiceType of 0 selects the first button; any other stored value selects the
        // second.
        if (Preferences.getInteger(MyApplication.instance,"VoiceType",0) == 0) {
            radioButton1.isChecked = true;
            radioButton2.isChecked = false;
        } else {
            radioButton1.isChecked = false;
            radioButton2.isChecked = true;
        }

        // Writes 0 or 1 as soon as the selection changes, so nothing needs saving when the dialog
        // closes.
        radioGroup.setOnCheckedChangeListener { radioGroup, i ->
            if ( radioButton1.isChecked ) Preferences.putInteger(MyApplication.instance,"VoiceType",0);
            if ( radioButton2.isChecked ) Preferences.putInteger(MyApplication.instance,"VoiceType",1);
        }
        // Sound counts as off only when Sounder.volume is exactly 0f; the buttons are disabled
        // along with the group, since disabling a RadioGroup alone leaves its children clickable.
        if (Sounder.volume == 0f) {
            toggle.isChecked = false;
            radioGroup.isEnabled = false;
            radioButton1.isEnabled = false;
            radioButton2.isEnabled = false;
        }
        else {
            toggle.isChecked = true;
            radioGroup.isEnabled = true;
            radioButton1.isEnabled = true;
            radioButton2.isEnabled = true;
        }

        toggle.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                Sounder.instance.unMute()
                radioGroup.isEnabled = true;
                radioButton1.isEnabled = true;
                radioButton2.isEnabled = true;
            }
            else {
                Sounder.instance.mute()
                radioGroup.isEnabled = false;
                radioButton1.isEnabled = false;
                radioButton2.isEnabled = false;
            }

            // The listener is read when the switch changes, so setSoundListner may be called any
            // time before that.
            if (soundListner != null) {
                soundListner!!.onOffChange()
            }
        }
    }

    fun setSoundListner(soundListner: SoundListner) {
        this.soundListner = soundListner;
    }

    /**
     * Sets the inflated alertTitle view instead of the builder's own title, which needs init to
     * have found mTitle first, and returns this type so calls can chain.
     */
    override fun setTitle(text: CharSequence): SoundPreferences {
        mTitle!!.text = text
        return this
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        // The positive button exists only after the dialog is shown, so it is styled here; a
        // positive button must have been set on the builder, since getButton's result is used
        // without a check.
        dialog.setOnShowListener { dialogVar ->
            val colorButton =
                    (dialogVar as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
            colorButton.typeface = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf")

            // From Android M the color is resolved against the app theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                colorButton.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground,MyApplication.instance.theme));
            }else{
                colorButton.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground));
            }
        }

        val wlp: WindowManager.LayoutParams = dialog.window!!.getAttributes()
        // Alpha 0.9 makes the whole dialog window 10% transparent.
        wlp.alpha = 0.9f
        dialog.window!!.attributes = wlp
        return dialog
    }

}
