/*
 * Single-method listener contract: implementers supply answerShown, which takes no arguments.
 */
package info.bridarex.android.GLView

interface AnswerCallback {
    fun answerShown()
}
