/*
 * AudioTrackPlayer plays one in-memory clip of 16 kHz mono 16-bit PCM, or WAV with a 44-byte
 * header, through a static-mode AudioTrack and reports state changes to an optional
 * PlayerCallback. playAudio2 is the entry point: it throttles calls with a shared timestamp, tears
 * down any earlier track, builds a new one sized to the data, sets speed, end marker and loop
 * points, writes the bytes, and then asks for audio focus. Playback only begins in the focus
 * callback of requestAudioFocus2. The listener pauses the same track when focus is lost and
 * restarts it when focus is gained.
 */
package welderex.hub

import android.annotation.TargetApi
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.PlaybackParams
import android.os.Build
import com.welderex.asr.api.WelderexAppSpeechApi
import com.welderex.log.api.WelderexLogApi

/**
 * callback is a var so setCallback can swap it; every use is null-safe, so a null callback just
 * silences events.
 */
class AudioTrackPlayer(private var callback: PlayerCallback?) : BasePlayer(), AudioPlayer {

    companion object {
        private const val TAG = "DaoAppAudioTrackPlayer"

    }

    /**
     * Replaced on each playAudio2 and nulled by releasePlayer, so every method must cope with it
     * being null.
     */
    private var track: AudioTrack? = null

    /**
     * Applied only when playAudio2 builds the next track, and only on API 23+; changing it does
     * not affect a track already playing.
     */
    private var speed = 1.0f

    /**
     * Focus loss pauses only a playing track, and a pause that throws falls back to stop. Focus
     * gain goes through startPlayer2, which plays the track and reports onStart even if it was not
     * playing before.
     */
    override var listener: BasePlayer.PlayerControl = object : BasePlayer.PlayerControl {
        override fun onFocusLost() {
            WelderexLogApi.nLog("DaoAppAudioTrackPlayer->pausePlayer()")
            try {
                if (isPlaying()) {
                    track?.pause()
                    callback?.onPause()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                track?.stop()
            }
        }

        override fun onFocusGained() {
            WelderexLogApi.nLog("DaoAppAudioTrackPlayer->playbackNow()")
            startPlayer2()
        }

    }

    /**
     * Focus is released and the track stopped only while playing, but onStop is reported whenever
     * nothing throws, so an idle player still sends onStop.
     */
    override fun stopPlayer2() {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->stopPlayer() isPlaying=${isPlaying()}")
        try {
            if (isPlaying()) {
                releaseAudioFocus2()
                track?.stop()
            }
            callback?.onStop()
        } catch (e: Exception) {
            // error state
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * Same pattern as stopPlayer2: onPause fires even when nothing was playing.
     */
    override fun pausePlayer2() {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->pausePlayer()")
        try {
            if (isPlaying()) {
                releaseAudioFocus2()
                track?.pause()
            }
            callback?.onPause()
        } catch (e: Exception) {
            // error state
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * The new callback gets onStop at once as its starting state, whatever the track is doing.
     */
    override fun setCallback(callback: PlayerCallback?) {
        this.callback = callback
        callback?.onStop()
    }

    /**
     * Any exception while reading the state counts as not playing.
     */
    override fun isPlaying(): Boolean {
        return try {
            track != null && track!!.playState == AudioTrack.PLAYSTATE_PLAYING
        } catch (e: Exception) {
            // error state
            WelderexLogApi.exception(TAG, e)
            false
        }
    }

    /**
     * Only stores the value; see the speed field.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun setPlayerSpeed2(speed: Float) {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->setPlayerSpeed() speed=$speed")
        this.speed = speed
    }

    /**
     * If release throws, the field keeps the old track.
     */
    override fun releasePlayer() {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->releaseAudioPlayer()")
        try {
            track?.release()
            track = null
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * Requests no focus; with no track, play is skipped but onStart still fires.
     */
    override fun startPlayer2() {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->startPlayer()")
        try {
            track?.play()
            callback?.onStart()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * Synchronized so two calls cannot interleave tearing down and building the track.
     */
    @Synchronized
    override fun playAudio2(audioData: ByteArray?, isPcm: Boolean, loops: Int, focusGain: Int) {
        WelderexLogApi.nLog("DaoAppAudioTrackPlayer->playAudio()-> audioData=${audioData?.size} isPcm=$isPcm focusGain=$focusGain audioTrack state=${track?.state} playState=${track?.playState}")
        audioData?.apply {
            // An empty array returns with no callback; a null array skips the whole block because
            // apply runs on a nullable receiver.
            if (audioData.size == 0) return

            // block repeated calls within the configured play interval
            val currentTime = System.currentTimeMillis()
            // The last-play timestamp lives in WelderexAppSpeechApi, so it is shared beyond this
            // instance. A call inside the interval is dropped with no callback. abs() also rejects
            // calls when the clock has moved backwards by less than the interval.
            if (Math.abs(currentTime - WelderexAppSpeechApi.pcmAudioPlayerTimeInMillis) < WelderexAppSpeechApi.AUDIO_PLAY_INTERVAL_INMILLIS) {
                WelderexLogApi.debug(TAG,"DaoAppAudioTrackPlayer->playAudio() failed operation too fast!")
                return
            }
            // Stamped before the track is built, so even a call that fails blocks the next call
            // within the interval.
            WelderexAppSpeechApi.pcmAudioPlayerTimeInMillis = System.currentTimeMillis()


            try {
                // An uninitialized track is not stopped or released; the assignment below just
                // replaces it.
                if(track == null || track!!.state==AudioTrack.STATE_UNINITIALIZED) {
                } else {
                    track?.stop()
                    track?.release()
                    track = null
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            try {
                // At 16000 Hz with two bytes per frame, 32000 bytes is one second at speed 1; a
                // 32044-byte WAV gives buffSize 32000.
                val audioFrequency = 16000
                // non-PCM data starts with a 44-byte WAV header
                val buffSize: Int = if(isPcm) audioData.size else audioData.size-44
                // API 23+ uses the builder with media attributes; older levels use the stream-type
                // constructor with the same format.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    track = AudioTrack.Builder()
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(audioFrequency)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                        .setBufferSizeInBytes(buffSize)
                        .setTransferMode(AudioTrack.MODE_STATIC).build()
                } else {
                    track = AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        audioFrequency,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        buffSize,
                        AudioTrack.MODE_STATIC,
                    )
                }

                // The marker sits at the end of the buffer, so reaching it reports onAudioEnd.
                track!!.setPlaybackPositionUpdateListener(object :
                    AudioTrack.OnPlaybackPositionUpdateListener {
                    override fun onPeriodicNotification(track: AudioTrack?) {
                    }

                    override fun onMarkerReached(track: AudioTrack?) {
                        WelderexLogApi.debug(TAG,"onMarkerReached() onAudioEnd()")
                        callback?.onAudioEnd()
                    }

                })
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val playbackParams = PlaybackParams()
                    playbackParams.speed = speed
                    track!!.playbackParams = playbackParams
                }
                // Only feeds the empty periodic callback above.
                track!!.positionNotificationPeriod = 1000
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Loop points span the whole buffer. loops 1 gives loopCount 0, a single play;
                    // loops 3 plays three times; loops 0 gives -1, which AudioTrack treats as
                    // endless looping.
                    track!!.setNotificationMarkerPosition(track!!.bufferSizeInFrames)
                    track?.setLoopPoints(0, track!!.bufferSizeInFrames, loops - 1)
                } else {
                    // 16-bit mono: two bytes per frame
                    track!!.setNotificationMarkerPosition(buffSize / 2)
                    // 32000 bytes become 16000 frames for both the marker and the loop end.
                    track?.setLoopPoints(0, buffSize / 2, loops - 1)
                }

                // Static mode needs the data written before play. For WAV, offset 44 skips the
                // header, and buffSize bytes run to the end of the array.
                if (isPcm) {
                    track!!.write(audioData, 0, buffSize)
                } else {
                    track!!.write(audioData, 44, buffSize)
                }

                // Play failures are caught here so that the freshly written track is not released
                // by the outer catch. Playback starts once audio focus is granted.
                try {
                    requestAudioFocus2(focusGain)
                } catch (e: Exception) {
                    // error state
                    WelderexLogApi.exception(TAG, e)
                }



            } catch (e: Exception) {
                // error state
                WelderexLogApi.exception(TAG, e)
                callback?.onError()
                // Releasing after onError leaves no half-built track for the next call.
                releasePlayer()
            }

        }

    }

    /**
     * On grant, the track plays and onStart fires. On denial, onError fires and stopPlayer2 runs;
     * since the track is not playing, that only reports onStop, so the callback sees onError and
     * then onStop.
     */
    private fun requestAudioFocus2(focus: Int? = null) {
        requestAudioFocus(focus,
            rg = {
                if (it) {
                    try {
                        track?.play()
                        callback?.onStart()
                    } catch (e: Exception) {
                        // error state
                        WelderexLogApi.exception(TAG, e)
                    }
                } else {
                    // error state
                    WelderexLogApi.eLog("DaoAppAudioTrackPlayer->requestAudioFocus()->onError() audioFocusRequestResult=false")
                    try {
                        callback?.onError()
                        stopPlayer2()
                    } catch (e: Exception) {
                        // error state
                        WelderexLogApi.exception(TAG, e)
                    }
                }
            }
        )
    }

}
