/*
 * Hosts GlRenderer in a GLSurfaceView with an OpenGL ES 2.0 context. The public methods forward to
 * the renderer through queueEvent, so their GL work runs on the render thread rather than the
 * caller's thread.
 */
package info.bridarex.android.GLView

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class OpenGlView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null)
    : GLSurfaceView(context, attrs) {

    private val renderer: GlRenderer

    init {
        // Must come before setRenderer, which starts the render thread and creates the context.
        setEGLContextClientVersion(2)
        renderer = GlRenderer(context)
        setRenderer(renderer)
    }

    fun changeAnswer(num: Int) {
        queueEvent { renderer.changeAnswer(num) }
    }

    fun answerCompleted() {
        queueEvent { renderer.answerCompleted() }
    }
}
