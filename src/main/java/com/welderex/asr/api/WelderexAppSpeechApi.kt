package com.welderex.asr.api

import kotlin.math.log10

/**
 * The speech module's facade: the shared pace of clip playback and the volume of recorded sound.
 */
class WelderexAppSpeechApi {
    companion object {
        /** Clips asked to play within this many milliseconds of the last one are dropped. */
        const val AUDIO_PLAY_INTERVAL_INMILLIS = 500L

        /** When the last clip was started, in milliseconds since the epoch. */
        @Volatile
        var pcmAudioPlayerTimeInMillis = 0L

        /** The loudness of the first [readSize] samples in decibels (10·log10 of their mean power); 0 for silence. */
        fun calculateVolume(buffer: ShortArray, readSize: Int): Int {
            var sum = 0.0
            for (i in 0 until readSize) {
                // Squared in double, so a full-scale sample (32767² ≈ 1.07e9) can't overflow.
                sum += buffer[i].toDouble() * buffer[i]
            }
            // A readSize of 0 gives 0 rather than dividing by zero. readSize must not exceed
            // buffer.size.
            val mean = if (readSize > 0) sum / readSize else 0.0
            // A mean at or below 1 gives 0, so the result is never negative. Full scale gives
            // 20·log10(32767) ≈ 90.
            return if (mean > 1.0) (10 * log10(mean)).toInt() else 0
        }
    }
}
