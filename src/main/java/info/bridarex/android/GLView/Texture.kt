package info.bridarex.android.GLView

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20.*
import android.opengl.GLUtils

/**
 * Owns one GL_TEXTURE_2D object, generated in the constructor and filled right away from a bitmap
 * resource, so it must be built while a GL context is current. load uploads the bitmap and unbinds
 * afterwards. bind(unit) selects a texture unit first, so a caller can attach the texture to a
 * sampler unit.
 */
class Texture(private val context: Context, private val resourceId: Int) {
    /**
     * Id from glGenTextures, set once in init.
     */
    var mTexture: Int = 0

    private val mTarget = GL_TEXTURE_2D

    init {
        val textureObjectIds = IntArray(1)
        glGenTextures(1, textureObjectIds, 0)
        mTexture = textureObjectIds[0]
        load()
    }

    fun load() {
        bind()
        loadTexture(resourceId)
        // Unbinds after the upload so later GL calls don't change this texture by accident.
        glBindTexture(mTarget, 0)
    }

    fun bind() {
        glBindTexture(mTarget, mTexture)
    }

    /**
     * unit is an offset from GL_TEXTURE0, so unit = 1 binds to GL_TEXTURE1.
     */
    fun bind(unit: Int) {
        glActiveTexture(GL_TEXTURE0 + unit)
        glBindTexture(mTarget, mTexture)
    }

    /**
     * Acts on whichever texture is bound, which is why load binds first. inScaled = false keeps
     * the bitmap's pixel size without density scaling. If decoding returns null, nothing is
     * uploaded and the texture stays empty.
     */
    fun loadTexture(resourceId: Int) {
        val options = BitmapFactory.Options()
        options.inScaled = false
        val bitmap = BitmapFactory.decodeResource(context.resources, resourceId, options)
        if (bitmap != null) {
            // Blending is global GL state, so this affects all later draws, not just this texture.
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
            glEnable(GL_BLEND)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)

            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
            bitmap.recycle()
        }
    }
}
