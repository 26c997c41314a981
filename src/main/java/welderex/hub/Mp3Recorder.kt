/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a raw file, then encodes that file to
 * MP3 with LameTool once recording stops. startRecording sets the recording flag, starts
 * AudioRecord and hands a read loop to a background task. stopRecording2 clears the flag and waits
 * on a latch that the task counts down after closing the file, then encodes the file and deletes
 * the raw copy. The recording flag is shared between the caller's thread and the writer task, and
 * listener callbacks are posted to the main looper.
 */
package welderex.hub

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.welderex.asr.api.WelderexAppSpeechApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.voice.tools.LameTool
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Construction runs initRecorder, so AudioRecord is created and LameTool.init is called as soon as
 * an instance exists. release frees both, and a released AudioRecord cannot record again.
 */
class Mp3Recorder(private val recorderListener: RecorderListener?): BasePlayer(), Recorder {

    companion object {
        private val TAG = Mp3Recorder::class.java.simpleName

        private const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC
        /**
         * 16000 samples per second of mono 16-bit PCM gives 32000 bytes of audio per second.
         */
        private const val SAMPLE_RATE = 16000
        private const val BIT_RATE = 128
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }

    private var recorder: AudioRecord? = null
    private var destPath: String? = null
    private var tempPath: String? = null
    private var recording = false
    /**
     * This value is returned by getMinBufferSize and passed to AudioRecord as its buffer size, and
     * the writer task also uses it as the length of its ShortArray.
     */
    private var minBufferSize = 0
    /** Counted down when the writer thread has closed the raw file. */
    private var rawFileWritten: CountDownLatch? = null
    /**
     * Callbacks posted to this handler run on the main thread, whichever thread called start or
     * stop or ran the writer loop.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    init {
        initRecorder()
    }

    //  -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    //  init
    //  -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    /**
     * 初始化录音引擎
     */
    private fun initRecorder() {
        // 计算所需的缓冲区大小
        minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)

        // 初始化AudioRecord对象，设置输入参数
        recorder = AudioRecord(
                AUDIO_SOURCE,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                minBufferSize
        )

        // 初始化lame对象
        LameTool.init(
                1,
                SAMPLE_RATE,
                BIT_RATE,
                1,
                2
        )


        // 输出日志信息，记录AudioRecord的状态
        WelderexLogApi.nLog("[MP3录音][引擎初始化][AudioRecord state=${recorder?.state}]")
    }
    //  -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    //  public method
    //  -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    /**
     * 开始录音
     *
     * @param mp3FilePath 录音文件路径
     */
    override fun startRecording(mp3FilePath: String) {
        // 请求音频焦点
        requestAudioFocus(2)

        // 设置目标路径
        destPath = mp3FilePath

        // 创建临时文件路径
        tempPath = mp3FilePath.replace(".mp3", ".raw")

        // 设置录音状态为true
        recording = true

        // 开始录音
        recorder?.startRecording()

        // 发送通知，更新UI界面
        mainHandler.post {
            notifyStarted()
        }

        // 写入文件
        writeRawFile(File(tempPath!!))
    }

    /**
     * 释放录音器对象
     */
    override fun release() {
        // 设置录音状态为false
        recording = false

        // 释放录音器对象
        recorder?.release()

        // 释放lameTool对象
        LameTool.close()
    }

    /**
     * 停止录音
     */
    override fun stopRecording2() {
        // 记录日志
        WelderexLogApi.debug(
                TAG,
                "stopRecording() isRecording=$recording tempPath=$tempPath destPath=$destPath"
        )

        // 如果当前没有录音，则直接返回
        if (!recording) return

        // 发送通知，停止录音
        mainHandler.post {
            // This is posted before the path check below, so onStopped fires even when the method
            // returns early there and nothing is encoded.
            notifyStopped()
        }

        // 如果临时路径或目标路径为空，则直接返回
        if (tempPath.isNullOrEmpty() || destPath.isNullOrEmpty()) return

        // 停止录音
        recorder?.stop()

        // 设置当前录音状态为false
        recording = false

        // The raw file is encoded only after the writer has flushed and closed it.
        rawFileWritten?.await()

        // 将录音文件转为 MP3 格式并写入目标路径
        val errCode = LameTool.encodeFile(tempPath, destPath)

        // 删除临时文件
        WelderexAppFileApi.deleteFileOrDir(tempPath)

        // 如果转换成功，则发送通知，通知文件转换完成
        if(errCode == 0) {
            // Only a zero result from encodeFile counts as success. For any other code no
            // conversion callback is sent, although the raw file has already been deleted.
            mainHandler.post {
                notifyConverted()
            }
        }

        // 释放音频焦点
        releaseAudioFocus2()
    }


    /**
     * 将录制的PCM数据写入到原始文件中
     *
     * @param file 原始文件
     */
    private fun writeRawFile(file: File) {
        // The latch is created before the task is scheduled, so stopRecording2 waits on the latch
        // of the current recording rather than one left from an earlier recording.
        val written = CountDownLatch(1)
        rawFileWritten = written
        // 在新线程中执行任务
        WelderexAppThreadApi.executeTask {
            // 缓冲区大小
            val bufferSize = minBufferSize

            // 数据缓冲区
            val buffer = ShortArray(bufferSize)

            // 声明数据输出流
            var dos: DataOutputStream? = null

            // The loop ends only when recording turns false. A read that returns zero or a
            // negative error code writes nothing, and the loop reads again.
            try {
                // 创建数据输出流，并关联到文件
                dos = DataOutputStream(BufferedOutputStream(FileOutputStream(file)))

                // 循环号
                var loopNo = 0

                // 循环读取数据并写入到文件中，直到录制结束
                while (recording) {
                    // 从录音设备读取数据
                    val readSize = recorder?.read(
                            buffer,
                            0,
                            buffer.size
                    ) ?: 0

                    // 如果读取到数据，并且没有停止录音，则将数据写入到文件中
                    if (readSize > 0 && recording) {
                        // This counts reads that produced samples. With the loopNo % 2 check
                        // below, volume is reported on every second such read, for example on
                        // reads 2, 4 and 6.
                        loopNo++

                        // 将数据写入到文件中
                        for (i in 0 until readSize) {
                            // DataOutputStream.writeShort writes the high byte first, so the raw
                            // file holds two big-endian bytes per sample.
                            dos.writeShort(buffer[i].toInt())
                        }

                        // 对读取到的数据进行音量计算和通知
                        if (loopNo % 2 == 0) {
                            mainHandler.post {
                                recorderListener?.onVolumeChanged(WelderexAppSpeechApi.calculateVolume(buffer, readSize))
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // 输出日志
                WelderexLogApi.exception(TAG, e)
            } finally {
                try {
                    // 将数据刷新到文件中
                    dos?.flush()
                } catch (e: IOException) {
                    // 输出日志
                    WelderexLogApi.exception(TAG, e)
                } finally {
                    try {
                        // 关闭数据输出流
                        dos?.close()
                    } catch (e: IOException) {
                        // 输出日志
                        WelderexLogApi.exception(TAG, e)
                    } finally {
                        // The nested finally blocks make countDown run even when flush or close
                        // throws, so a stopRecording2 waiting on the latch is released in every
                        // case.
                        written.countDown()
                    }
                }
            }
        }
    }

    /**
     * 通知UI线程开始录音
     */
    private fun notifyStarted() {
        // 通知监听器开始录音
        recorderListener?.onStarted()
    }

    /**
     * 通知UI线程结束录音
     */
    private fun notifyStopped() {
        // 发送音频结束命令给监听者
        recorderListener?.onStopped()
    }

    /**
     * 通知UI线程音频转换完成
     */
    private fun notifyConverted() {
        // 调用listener接口的onConverted方法，通知音频转换完成
        recorderListener?.onConverted(destPath!!)
    }

    /**
     * onFocusLost stops and encodes the current recording through the same path as a direct
     * stopRecording2 call, and onFocusGained does nothing.
     */
    override var listener: PlayerControl = object: PlayerControl {
        override fun onFocusLost() {
            stopRecording2()
        }

        override fun onFocusGained() {
        }

    }

    override fun isRecording(): Boolean {
        return recording
    }
}
