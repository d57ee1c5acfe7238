/*
 * Callback that Shaker invokes each time it detects a shake.
 */
package info.bridarex.android

interface ShakerResult {
    fun shakeDetected()
}
