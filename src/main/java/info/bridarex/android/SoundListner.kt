/*
 * Callback that SoundPreferences invokes whenever its sound switch toggles.
 */
package info.bridarex.android

interface SoundListner {
    fun onOffChange()
}
