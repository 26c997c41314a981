/*
 * Drives AudioTrackPlayer and Mp3Recorder under Robolectric. The player reports each change to a
 * PlayerCallback that appends a word to events, so each test compares the sequence of those words.
 * Recording reads a fake microphone set through ShadowAudioRecord. After each test the static play
 * time and that source are reset, so neither carries into the next test.
 */
package welderex.hub

import android.media.AudioManager
import android.os.Looper
import com.welderex.asr.api.WelderexAppSpeechApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val events = mutableListOf<String>()
    /**
     * 3200 bytes of a repeating non-zero pattern, each index times 7 cut to a byte.
     */
    private val pcm = ByteArray(3200) { (it * 7).toByte() }

    private val callback = object : PlayerCallback {
        override fun onStart() { events += "start" }
        override fun onPause() { events += "pause" }
        override fun onStop() { events += "stop" }
        override fun onAudioEnd() { events += "end" }
        override fun onError() { events += "error" }
    }

    @After
    fun reset() {
        WelderexAppSpeechApi.pcmAudioPlayerTimeInMillis = 0
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun aClipPlaysOnceFocusIsGrantedPausesOnFocusLossAndResumesOnGain() {
        val player = AudioTrackPlayer(callback)
        // Once the transient focus asked for is granted, play starts at once and adds "start".
        player.playAudio2(pcm, true, 1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        assertEquals(listOf("start"), events)
        assertTrue(player.isPlaying())

        player.playAudio2(pcm, true, 1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        assertEquals("a second clip within the interval is dropped", listOf("start"), events)

        // A transient loss pauses, and the gain that follows starts play again, so "start" appears
        // a second time.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.isPlaying())
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(listOf("start", "pause", "start"), events)
        assertTrue(player.isPlaying())

        // A loss that lets others duck pauses too, since the player asked to be paused rather than ducked.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertFalse(player.isPlaying())
    }

    @Test
    fun aWavShorterThanItsHeaderIsAnError() {
        val player = AudioTrackPlayer(callback)
        // 20 bytes is shorter than the 44-byte header of a canonical WAV file, so the player
        // reports an error and never starts.
        player.playAudio2(ByteArray(20), false, 1, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        assertEquals(listOf("error"), events)
        assertFalse(player.isPlaying())
    }

    @Test
    fun aRecordingBecomesAnMp3WhenStopped() {
        var sample = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // The 10 ms sleep paces reads like a real device; each short is 8000 times the
                // sine of a running sample count times 0.2, so the volume seen is above zero.
                Thread.sleep(10)
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(sample++ * 0.2)).toInt().toShort()
                return sizeInShorts
            }
        })
        var converted: String? = null
        val recorder = Mp3Recorder(object : RecorderListener {
            override fun onStarted() { events += "started" }
            override fun onStopped() { events += "stopped" }
            override fun onConverted(path: String) { converted = path }
            override fun onVolumeChanged(volume: Int) { if (volume > 0) events += "volume" }
        })
        val mp3 = File(RuntimeEnvironment.getApplication().cacheDir, "memo.mp3")

        recorder.startRecording(mp3.path)
        // 150 ms gives the recording thread time for several 10 ms reads before the stop.
        Thread.sleep(150)
        recorder.stopRecording2()
        // Running the main looper's queued work lets callbacks posted there reach the listener
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        recorder.release()

        assertEquals(mp3.path, converted)
        // Volume reports come a varying number of times, so they are filtered out before the order
        // is checked.
        assertEquals(listOf("started", "stopped"), events.filter { it != "volume" })
        assertTrue(events.contains("volume"))
        assertFalse(File(mp3.path.replace(".mp3", ".raw")).exists())
        // The mp3 must exceed 0.8 bytes per sample read: 2,000 samples, for example, need more
        // than 1,600 bytes.
        assertTrue("the mp3 holds ${mp3.length()} bytes for ${sample} samples", mp3.length() > sample * 0.8)
    }
}
