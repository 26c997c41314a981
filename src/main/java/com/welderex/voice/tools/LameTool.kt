package com.welderex.voice.tools

import de.sciss.jump3r.lowlevel.LameEncoder
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.sound.sampled.AudioFormat

/**
 * The voice module's MP3 encoder, LAME (here its Java port, jump3r). [init] sets the input
 * format and the MP3's bit rate (kbit/s), channels and quality (LAME's 0 best … 9 fastest);
 * [encodeFile] turns a raw file of 16-bit big-endian samples, as the recorder writes them, into
 * an MP3; [close] forgets the format.
 */
object LameTool {
    private var sourceFormat: AudioFormat? = null
    private var bitRate = LameEncoder.BITRATE_AUTO
    private var channelMode = LameEncoder.CHANNEL_MODE_AUTO
    private var quality = LameEncoder.QUALITY_MIDDLE

    /**
     * All three methods lock the object, so init or close can't change the format in the middle of
     * an encode.
     */
    @Synchronized
    fun init(inChannels: Int, sampleRate: Int, bitRate: Int, outChannels: Int, quality: Int) {
        // Signed 16-bit big-endian PCM; samples in little-endian order would encode as noise.
        sourceFormat = AudioFormat(sampleRate.toFloat(), 16, inChannels, true, true)
        this.bitRate = bitRate
        // Any count but 1 gives joint stereo, 2 and 0 alike.
        channelMode = if (outChannels == 1) LameEncoder.CHANNEL_MODE_MONO else LameEncoder.CHANNEL_MODE_JOINT_STEREO
        this.quality = quality
    }

    /** 0 when [dst] was written; -1 before [init], or when [src] can't be read or [dst] written. */
    @Synchronized
    fun encodeFile(src: String?, dst: String?): Int {
        val format = sourceFormat
        if (format == null || src == null || dst == null) return -1
        // A new encoder per file, so nothing carries over between files.
        val encoder = LameEncoder(format, bitRate, channelMode, quality, false)
        // Only IOException becomes -1; other exceptions reach the caller, with the encoder still
        // closed.
        return try {
            FileInputStream(src).use { input ->
                FileOutputStream(dst).use { output ->
                    val pcm = ByteArray(encoder.pcmBufferSize)
                    val mp3 = ByteArray(encoder.getMP3BufferSize())
                    while (true) {
                        // The encoder takes whole frames, so each chunk is filled as far as the file allows.
                        var read = 0
                        while (read < pcm.size) {
                            val n = input.read(pcm, read, pcm.size - read)
                            if (n < 0) break
                            read += n
                        }
                        if (read > 0) output.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3))
                        // A short chunk means the file ended, so the loop stops after encoding it.
                        if (read < pcm.size) break
                    }
                    // Writes what the encoder still holds; without it the MP3 loses its last
                    // frames.
                    output.write(mp3, 0, encoder.encodeFinish(mp3))
                }
            }
            0
        } catch (e: IOException) {
            -1
        } finally {
            encoder.close()
        }
    }

    @Synchronized
    fun close() {
        // Bit rate, channels and quality stay; init sets all four again.
        sourceFormat = null
    }
}
