package info.bridarex.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

/**
 * The e-book screen: each page of the e-book PDF from the assets, one below the other.
 */
class PDFViewerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val pages = findViewById<LinearLayout>(R.id.llPages)

        // PdfRenderer needs a seekable file, so the asset is copied to the cache first.
        val file = File(cacheDir, "ebook.pdf")
        assets.open("ebook.pdf").use { input -> file.outputStream().use { input.copyTo(it) } }
        val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        val width = resources.displayMetrics.widthPixels
        for (i in 0 until renderer.pageCount) {
            val page = renderer.openPage(i)
            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            val imageView = ImageView(this)
            imageView.setImageBitmap(bitmap)
            imageView.adjustViewBounds = true
            pages.addView(imageView)
        }
        renderer.close()
    }
}
