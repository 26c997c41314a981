package welderex.hub

/**
 * A player of audio clips held in memory: play, pause, resume, stop, speed and release.
 */
interface AudioPlayer {
    /**
     * Takes the whole clip as bytes, which may be null, with the loop count and focus gain passed
     * through as given.
     */
    fun playAudio2(audioData: ByteArray?, isPcm: Boolean, loops: Int, focusGain: Int)
    fun startPlayer2()
    fun pausePlayer2()
    fun stopPlayer2()
    fun releasePlayer()
    fun setPlayerSpeed2(speed: Float)
    fun setCallback(callback: PlayerCallback?)
    fun isPlaying(): Boolean
}

/**
 * What an [AudioPlayer] reports: playback started, paused, stopped, the clip's end and a failure.
 */
interface PlayerCallback {
    fun onStart()
    fun onPause()
    fun onStop()
    fun onAudioEnd()
    fun onError()
}
