/*
 * Single-method listener contract: implementers supply animationEnd, which takes no arguments.
 */
package info.bridarex.android.GLView

interface AnimationCallback {
    fun animationEnd()
}
