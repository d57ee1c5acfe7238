/*
 * Builds a dialog that lets the user pick one of seven steps on a seek bar whose track is a bitmap
 * ruler labelled -3 to +3, drawn when the dialog is built. The one-argument constructor inflates
 * the layout, sets the header font, loads the stored step from Preferences and paints the ruler.
 * The setters then write straight into the inflated header views. A change listener keeps
 * curentSeekProgress current, and create() styles the buttons once the dialog is shown and makes
 * the window slightly translucent.
 */
package info.bridarex.android.widgets

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import info.bridarex.android.MyApplication
import info.bridarex.android.R
import info.bridarex.android.utils.Preferences

/**
 * Extends the framework builder so callers keep the usual fluent API; each overridden setter
 * returns this typed as SeekBarPreferences, so chained calls stay on this class.
 */
class SeekBarPreferences : AlertDialog.Builder {
    // ダイアログのベースとなるレイアウト
    val view: View?

    // ダイアログのタイトル
    private lateinit var mTitle: TextView

    // ダイアログのメッセージ
    private lateinit var mMessage: TextView

    // ダイアログのアイコン
    private lateinit var mIcon: ImageView

    /**
     * Raw seek bar position in 0..6, not the -3..+3 label; position p matches label p - 3. Only
     * the listener set in the one-argument constructor writes it, so after the themed constructor
     * it stays 0.
     */
    var curentSeekProgress = 0
        private set


    /**
     * Only inflates the layout and binds the header views; it skips the font, the stored value and
     * the drawn track, so the seek bar keeps its layout defaults.
     */
    constructor(context: Context, theme: Int) : super(context, theme) {
        view = View.inflate(context, R.layout.seekbar_preferences, null)
        setView(view)
        mTitle = view!!.findViewById<TextView>(R.id.alertTitle)
        mMessage = view.findViewById<TextView>(R.id.message)
        mIcon = view.findViewById<ImageView>(R.id.icon)
    }

    /**
     * Uses the CustomDialog style and needs an Activity as context, because the screen width is
     * read from its window manager; any other Context makes the cast below throw
     * ClassCastException.
     */
    constructor(context: Context) : super(context, R.style.CustomDialog) {
        view = View.inflate(context, R.layout.seekbar_preferences, null)
        setView(view)
        mTitle = view!!.findViewById<TextView>(R.id.alertTitle)
        mMessage = view.findViewById<TextView>(R.id.message)
        mIcon = view.findViewById<ImageView>(R.id.icon)

        val font = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf")
        mTitle.typeface = font
        mMessage.typeface = font

        val displayMetrics = DisplayMetrics()
        val window = (context as Activity).windowManager
        window.getDefaultDisplay().getMetrics(displayMetrics)
        val density = displayMetrics.density
        // The inset is halved after truncation: at density 2 and 1080 px wide, width is 1080 - 64
        // / 2 = 1048, and height is 240 / 2 = 120.
        val width = displayMetrics.widthPixels - (32 * density).toInt() / 2
        val height = (120 * density).toInt() / 2

        // Horizontal distance between ticks; with width 1048 one step is about 174.7 px.
        val blockUnit = width.toFloat() / 6
        val seekBarPrefSeekBar = view.findViewById<SeekBar>(R.id.seekBarPrefSeekBar)
        // The stored value is applied before max is lowered to 6, and setMax clamps a larger
        // progress down, so curentSeekProgress is read afterwards to get the clamped value. If
        // nothing is stored the default is 3, the centre label 0.
        seekBarPrefSeekBar.progress = Preferences.getInteger(MyApplication.instance, Preferences.TAG_ACCELEROMETER, 3)
        seekBarPrefSeekBar.max = 6
        curentSeekProgress = seekBarPrefSeekBar.progress
        seekBarPrefSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                curentSeekProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        // 目盛りと数値を描いたビットマップをシークバーの背景にする
        val seekBarBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val seekBarCanvas = Canvas(seekBarBitmap)

        val linePaint = Paint()
        linePaint.color = Color.WHITE
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 2f

        val seekBarBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        seekBarBitmapPaint.color = Color.WHITE
        val seekBarValueViewTextSize = (35 * density).toInt() / 2
        seekBarBitmapPaint.textSize = seekBarValueViewTextSize.toFloat()

        // Base line across the vertical middle of the bitmap.
        seekBarCanvas.drawLine(0f, height / 2.toFloat(), (width - 1).toFloat(), height / 2.toFloat(), linePaint)

        val startY = (90 * density).toInt() / 2
        val endY = (30 * density).toInt() / 2
        // Tick at x = 0 spanning y 15*density to 45*density px, the same span the odd-step ticks
        // use.
        seekBarCanvas.drawLine(0f, startY.toFloat(), 0f, endY.toFloat(), linePaint)

        var currentPosition = 0.0f
        // Each pass draws a label at the current x, then moves right one block and draws a tick,
        // so the label for step i starts at i * blockUnit. Positive labels are shifted left by
        // 20*density px and the zero by 4*density px; at density 2 that is 40 px and 8 px.
        for (i in 0..6) {
            if (i < 3) {
                seekBarCanvas.drawText((i - 3).toString(), currentPosition, ((115 * density).toInt() / 2).toFloat(), seekBarBitmapPaint)
            } else if (i > 3) {
                seekBarCanvas.drawText("+" + (i - 3).toString(), currentPosition - (40 * density).toInt() / 2, ((115 * density).toInt() / 2).toFloat(), seekBarBitmapPaint)
            } else {
                seekBarCanvas.drawText((i - 3).toString(), currentPosition - (8 * density).toInt() / 2, ((115 * density).toInt() / 2).toFloat(), seekBarBitmapPaint)
            }
            // Ticks after even steps span y 20*density to 40*density px, while ticks after odd
            // steps span 15*density to 45*density px, so short and long ticks alternate.
            if (i % 2 == 0) {
                currentPosition += blockUnit
                seekBarCanvas.drawLine(currentPosition, ((80 * density).toInt() / 2).toFloat(), currentPosition, ((40 * density).toInt() / 2).toFloat(), linePaint)
            } else {
                currentPosition += blockUnit
                seekBarCanvas.drawLine(currentPosition, startY.toFloat(), currentPosition, endY.toFloat(), linePaint)
            }
        }

        val resources = view.resources
        val seekBarDrawable = BitmapDrawable(resources, seekBarBitmap)
        // Replacing progressDrawable makes the ruler bitmap the visible track of the seek bar.
        seekBarPrefSeekBar.progressDrawable = seekBarDrawable

    }

    /**
     * タイトルをセットします。<br></br>
     * 指定された文字列をそのまま表示します。(整形、切り詰め等の変換は行いません。)<br></br>

     * @param text
     * @return
     */
    override fun setTitle(text: CharSequence): SeekBarPreferences {
        // Does not call super, so the text appears in the custom layout's title view and not in a
        // builder-managed title.
        mTitle.text = text
        return this
    }

    /**
     * メッセージを文字列リソースIDでセットします。<br></br>

     * @param textResId
     * @return
     */
    override fun setMessage(textResId: Int): SeekBarPreferences {
        mMessage.setText(textResId)
        return this
    }


    /**
     * メッセージをセットします。<br></br>
     * 指定された文字列をそのまま表示します。(整形、切り詰め等の変換は行いません。)<br></br>

     * @param text
     * @return
     */

    override fun setMessage(text: CharSequence): SeekBarPreferences {
        mMessage.text = text
        return this
    }

    /**
     * dividerの色を16進数で指定します。<br></br>
     * 現在は何も変更しません。

     * @param colorString
     * @return
     */
    fun setDividerColor(colorString: String): SeekBarPreferences {
        return this
    }


    /**
     * タイトルの色を16進数で指定します。<br></br>
     * 現在は何も変更しません。

     * @param colorString
     * @return
     */
    fun setTitleColor(colorString: String): SeekBarPreferences {
        return this
    }


    /**
     * アイコンをリソースIDで指定します。<br></br>
     * 例)デフォルトのAndroidアイコンの指定→setIcon(android.R.drawable.ic_dialog_alert);<br></br>

     * @param drawableResId
     * @return
     */
    override fun setIcon(drawableResId: Int): SeekBarPreferences {
        // Like the other setters, it bypasses super, so the icon appears in the layout's own
        // ImageView.
        mIcon.setImageResource(drawableResId)
        return this
    }


    /**
     * アイコンを指定します。

     * @param icon
     * @return
     */

    override fun setIcon(icon: Drawable): SeekBarPreferences {
        mIcon.setImageDrawable(icon)
        return this
    }

    /**
     * ダイアログを作成します。<br></br>
     * ボタンのフォントと背景色を指定し、ダイアログを半透明にします。<br></br>

     * @return ダイアログ
     */
    override fun create(): AlertDialog {
        // The dialog is built by super; the show listener and window alpha are then attached to
        // that instance, so they apply only to dialogs obtained through this create().
        val dialog = super.create()
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            // setTypeface()を行うにはShow後である必要がある
            override fun onShow(dialog: DialogInterface?) {
                val mDialog = dialog as AlertDialog

                // Buttonにtypefaceをset
                val okbtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // Only the positive and neutral buttons are styled; a negative button keeps the
                // default look.
                val canbtn = mDialog.getButton(DialogInterface.BUTTON_NEUTRAL)

                // The font asset is loaded again on every show instead of being shared with the
                // constructor.
                val font = Typeface.createFromAsset(MyApplication.instance.assets, "fonts/font.ttf")
                // ok button
                okbtn.typeface = font
                // The getColor overload that takes a theme exists only from API 23 (M); older
                // releases fall back to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    okbtn.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground, MyApplication.instance.theme))
                } else {
                    okbtn.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground))
                }
                // cancel button
                canbtn.typeface = font
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canbtn.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground, MyApplication.instance.theme))
                } else {
                    canbtn.setBackgroundColor(MyApplication.instance.resources.getColor(R.color.colorBackground))
                }

            }
        })

        // 透明度
        val lp = dialog.window!!.attributes
        // The attributes object is changed and then assigned back so the window applies the 0.9
        // alpha, which makes the whole dialog slightly see-through.
        lp.alpha = 0.9f
        dialog.window!!.attributes = lp

        return dialog
    }
}
