package info.bridarex.android.GLView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20.*
import android.opengl.GLUtils
import by.noxius.util.EncoderInputStream

/**
 * Uploads bitmap resources into GL textures on the calling GL thread. loadTexture builds a pair:
 * the first resource is read through an EncoderInputStream before decoding, the second is decoded
 * straight from resources. It returns the two ids, or null after deleting whatever it created if
 * any step fails. updateTexture replaces the image in an existing texture id on unit 0.
 */
object TextureUtil {
    fun loadTexture(context: Context, resourceId: Int, resourceId2: Int): IntArray? {
        // Room for two ids; slot 1 is generated only after the first bitmap decodes.
        val textureObjectIds = IntArray(2)
        glGenTextures(1, textureObjectIds, 0)
        if (textureObjectIds[0] == 0) {
            return null
        }

        var bitmap: Bitmap?
        val options = BitmapFactory.Options()
        // options is passed only to the decodeResource calls; decodeStream below is called without
        // it.
        options.inScaled = false

        val rawIn = context.resources.openRawResource(resourceId)
        val decoderIn = EncoderInputStream(rawIn)
        bitmap = BitmapFactory.decodeStream(decoderIn)
        decoderIn.close()
        if (bitmap == null) {
            // Only slot 0 exists at this point, so only one id is deleted.
            glDeleteTextures(1, textureObjectIds, 0)
            return null
        }

        // The first texture goes on unit 0, and the filter parameters and upload below apply to
        // it.
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(GL_TEXTURE_2D, textureObjectIds[0])

        // The second id is generated now, into slot 1.
        glGenTextures(1, textureObjectIds, 1)
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        glEnable(GL_BLEND)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)

        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)

        bitmap.recycle()

        glBindTexture(GL_TEXTURE_2D, 0)

        // The second texture goes on unit 1; GL_TEXTURE1 is still the active unit when the method
        // returns.
        glActiveTexture(GL_TEXTURE1)
        glBindTexture(GL_TEXTURE_2D, textureObjectIds[1])

        bitmap = BitmapFactory.decodeResource(context.resources, resourceId2, options)
        if (bitmap == null) {
            // Both ids exist by now, so both are deleted.
            glDeleteTextures(2, textureObjectIds, 0)
            return null
        }

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        glEnable(GL_BLEND)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)

        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)

        bitmap.recycle()

        glBindTexture(GL_TEXTURE_2D, 0)
        // Slot 0 holds resourceId's texture and slot 1 holds resourceId2's; GlRenderer gives slot
        // 0 to the animation and slot 1 to the answer.
        return textureObjectIds
    }

    fun updateTexture(context: Context, resourceId: Int, textureId: Int) {
        val options = BitmapFactory.Options()
        options.inScaled = false

        glActiveTexture(GL_TEXTURE0)
        glBindTexture(GL_TEXTURE_2D, textureId)
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        glEnable(GL_BLEND)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)

        val bitmap = BitmapFactory.decodeResource(context.resources, resourceId, options)
        // On decode failure it returns early, leaving textureId bound on unit 0 with its old
        // image.
        if (bitmap == null) return
        // texImage2D replaces the whole image, so the new bitmap may differ in size from the old
        // one.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)

        bitmap.recycle()

        glBindTexture(GL_TEXTURE_2D, 0)
    }
}
