/*
 * Plays the app's audio through one shared Sounder: a looping background MediaPlayer, a SoundPool
 * holding one fade-in effect, and an AudioTrack that streams a decoded answer clip. init() creates
 * the background player and the pool. loadAnswer() decodes a raw resource into PCM bytes and
 * builds a fresh track, and playAnswer() plays and then discards that track, so each answer needs
 * its own loadAnswer() first. The companion volume is shared by all three players; mute() and
 * unMute() save it through Preferences, and init() reads it back. dispose() releases every player.
 */
package info.bridarex.android

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import by.noxius.util.EncoderInputStream
import info.bridarex.android.utils.Preferences
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class Sounder private constructor() : MediaPlayer.OnPreparedListener,
    SoundPool.OnLoadCompleteListener {
    private var mSoundId: Int = 0

    private var backgroundMusic: MediaPlayer? = null

    private var soundPool: SoundPool? = null
    /**
     * Sample ID returned by SoundPool.load() in init(); it is null before init() and after
     * dispose(), and playFadeIn() checks it before playing.
     */
    private var mSoundIdFadeIn: Int? = null
    /**
     * Stream ID from the last playFadeIn(), whose volume mute() and unMute() change; it stays 0
     * until the fade-in has played once.
     */
    private var mStreamIdFadeIn = 0

    /**
     * Plays only while both the pool and the fade-in ID exist, that is after init() and before
     * dispose(). It uses the full shared volume, not the one-fifth level of the answer track.
     */
    fun playFadeIn() {
        if (mSoundIdFadeIn != null) {
            if (soundPool != null) {
                mStreamIdFadeIn = soundPool!!.play(mSoundIdFadeIn!!, volume, volume, 1, 0, 1f)
            }
        }
    }


    /**
     * Same start sequence as init(), reached through onPrepared().
     */
    private fun playBackground() {
        backgroundMusic?.isLooping = true
        backgroundMusic?.setVolume(volume, volume)
        backgroundMusic?.start()
    }

    /**
     * Built by loadAnswer() and set back to null by playAnswer() and dispose(), so one track
     * serves a single playback.
     */
    private var audioTrack: AudioTrack? = null
    /**
     * Decoded 16-bit mono PCM from the last loadAnswer(), which playAnswer() writes to the track
     * in one call.
     */
    private var music: ByteArray? = null

    /**
     * Decodes the raw resource id through EncoderInputStream, keeps the samples in memory and
     * builds a mono 16-bit streaming track at 44100 Hz for them. If reading throws, music and
     * audioTrack keep their previous values, because both assignments come after the read.
     */
    @Throws(IOException::class)
    fun loadAnswer(id: Int) {

        val sampleRate = 44100

        // Smallest buffer the platform accepts for this format; in MODE_STREAM the track only
        // needs room for each queued chunk, not for the whole clip.
        val bufSize =
            AudioTrack.getMinBufferSize(sampleRate,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT
            )

        val rawIn: InputStream = MyApplication.instance.resources.openRawResource(id)
        val decoderIn: InputStream = EncoderInputStream(rawIn)

        music = convertStreamToByteArray(decoderIn)
        decoderIn.close()

        // API 21 and up use the attribute-based constructor; older releases use the stream-type
        // constructor with the same rate, channel and encoding.
        audioTrack = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> AudioTrack(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                bufSize,
                AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE
            )
            else -> @Suppress("DEPRECATION") AudioTrack(AudioManager.STREAM_MUSIC,
                                                        sampleRate,
                                                        AudioFormat.CHANNEL_OUT_MONO,
                                                        AudioFormat.ENCODING_PCM_16BIT,
                                                        bufSize,
                                                        AudioTrack.MODE_STREAM
            )
        }
    }

    /**
     * Does nothing without a prior loadAnswer(). The track plays at one fifth of the shared
     * volume, so volume 1 gives 0.2 and a muted 0 gives 0. In MODE_STREAM the blocking write()
     * returns once all of music is queued, and stop() lets the queued data finish before release()
     * frees the track.
     */
    fun playAnswer() {
        if (audioTrack != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioTrack?.setVolume(volume / 5)
                } else {
                    audioTrack?.setStereoVolume(volume / 5, volume / 5)
                }
                audioTrack?.play()
                audioTrack?.write(music!!, 0, music!!.size)
                audioTrack?.stop()
                audioTrack?.release()
            }
            catch (e: java.lang.IllegalStateException) {
                // The track is released here and dropped below
                audioTrack?.release()
            }

        }
        // Dropping the reference after release means a second playAnswer() without a new
        // loadAnswer() plays nothing.
        audioTrack = null
    }

    /**
     * Any saved volume other than exactly 1, such as the 0 stored by mute(), starts everything
     * silent. With nothing saved, the current volume is the default, so a fresh 1 stays 1.
     * Background music starts at once, before the pool exists.
     */
    fun init() {
        if (Preferences
            .getFloat(MyApplication.instance,
                      Preferences.TAG_VOLUME,
                      volume
            ) != 1F) {
            volume = 0F
        }
        backgroundMusic = MediaPlayer.create(MyApplication.instance, R.raw.back2)
        backgroundMusic?.isLooping = true
        backgroundMusic?.setVolume(volume, volume)
        backgroundMusic?.start()

        soundPool =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) SoundPool.Builder()
                .setAudioAttributes(AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_GAME)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .build()
                ).build() else @Suppress("DEPRECATION") SoundPool(3, AudioManager.STREAM_MUSIC, 0)

        // load() returns immediately while decoding continues in the background, so a playFadeIn()
        // made right after init() may find the sample not ready.
        mSoundIdFadeIn = soundPool?.load(MyApplication.instance, R.raw.fadein802, 1)
    }

    /**
     * Releases the players and nulls them, so play and volume calls have no effect afterwards
     * until init() runs again.
     */
    fun dispose() {
        backgroundMusic?.isLooping = false
        backgroundMusic?.stop()
        backgroundMusic?.release()
        backgroundMusic = null
        audioTrack?.stop()
        audioTrack?.release()
        audioTrack = null

        if (soundPool != null) {
            if (mSoundIdFadeIn != null) {
                soundPool!!.stop(mSoundIdFadeIn!!)
                soundPool!!.release()
                soundPool = null
                mSoundIdFadeIn = null
            }

        }
    }

    /**
     * Applies 0 to every live player and stores it, so the next init() also starts muted.
     */
    fun mute() {
        volume = 0f
        backgroundMusic?.setVolume(volume, volume)
        if (audioTrack != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack!!.setVolume(volume / 5)
            } else {
                audioTrack!!.setStereoVolume(volume / 5, volume / 5)
            }
        }
        if (mSoundIdFadeIn == null || mSoundIdFadeIn != 0) {
            soundPool?.setVolume(mStreamIdFadeIn, volume, volume)
        }
        Preferences.putFloat(MyApplication.instance,
                             Preferences.TAG_VOLUME,
                             volume
        )
    }

    /**
     * Stores 1, the only saved value init() treats as unmuted.
     */
    fun unMute() {
        volume = 1f
        backgroundMusic?.setVolume(volume, volume)
        if (audioTrack != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack!!.setVolume(volume / 5)
            } else {
                audioTrack!!.setStereoVolume(volume / 5, volume / 5)
            }
        }
        if (mSoundIdFadeIn == null || mSoundIdFadeIn != 0) {
            soundPool?.setVolume(mStreamIdFadeIn, volume, volume)
        }
        Preferences.putFloat(MyApplication.instance,
                             Preferences.TAG_VOLUME,
                             volume
        )
    }

    /**
     * Starts the looping background music once a MediaPlayer that reports to this listener is
     * prepared.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        playBackground()
    }

    /**
     * Plays the sample held in mSoundId at one fifth of the shared volume whenever the pool
     * reports a finished load; the load status is not checked.
     */
    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        soundPool!!.play(mSoundId, volume / 5, volume / 5, 1, 0, 1f)
    }

    companion object {

        /**
         * Shared level for all three players; this class only ever writes 1 or 0 here. The
         * starting 1 also serves as init()'s default when no volume has been saved.
         */
        var volume = 1f
        /**
         * Created when the companion object loads; the private constructor keeps this the only
         * instance.
         */
        public val instance: Sounder = Sounder()

        /**
         * Reads the stream to its end in 10 KiB chunks and returns every byte after the first
         * read, which asks for 44 bytes. The loop ends when read() returns -1 or 0, and the caller
         * must close the stream.
         */
        @Throws(IOException::class)
        fun convertStreamToByteArray(inputStream: InputStream): ByteArray {

            val buffer = ByteArrayOutputStream()
            var readBytes: Int

            val data = ByteArray(1024 * 10)
            // Skip the 44-byte header
            inputStream.read(data, 0, 44)
            while (inputStream.read(data, 0, data.size).also { readBytes = it } > 0) {
                buffer.write(data, 0, readBytes)
            }

            return buffer.toByteArray()
        }
    }
}
