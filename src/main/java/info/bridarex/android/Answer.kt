package info.bridarex.android

import java.util.Random

/**
 * The answer that the next shake shows: a number from 2 to 22, the range that GlRenderer loads
 * and BaseActivity's ring bands cover.
 */
object Answer {
    var answer = 2

    fun prepareAnswer() {
        answer = Random().nextInt(21) + 2
    }
}
