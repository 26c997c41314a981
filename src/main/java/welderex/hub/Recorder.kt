package welderex.hub

/**
 * A recorder of the microphone into a file.
 */
interface Recorder {
    /**
     * Takes the path of the file to write, named as an MP3 path.
     */
    fun startRecording(mp3FilePath: String)
    fun stopRecording2()
    fun release()
    fun isRecording(): Boolean
}

/**
 * What a [Recorder] reports, on the main thread: started, stopped, the file made and the volume.
 */
interface RecorderListener {
    fun onStarted()
    fun onStopped()
    /**
     * Gives the path of the file produced by the recording.
     */
    fun onConverted(path: String)
    fun onVolumeChanged(volume: Int)
}
