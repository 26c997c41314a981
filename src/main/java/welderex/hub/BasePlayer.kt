package welderex.hub

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_REQUEST_DELAYED
import android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.media.AudioManager.STREAM_MUSIC
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.os.Looper
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

abstract class BasePlayer : AudioManager.OnAudioFocusChangeListener {

    interface PlayerControl {
        fun onFocusLost()
        fun onFocusGained()
    }
    abstract var listener : PlayerControl
    private val focusLocker = Any()

    /**
     * Set when audio focus was lost transiently; playback is resumed once focus is regained.
     */
    private var focusLost: Boolean = false

    /**
     * Set when the focus request was delayed; playback is resumed once focus is granted.
     */
    private var focusDelayed: Boolean = false


    private var contentType: Int? = null
    private val tag : String by lazy { BasePlayer::class.java.simpleName }
    private val audioManager: AudioManager by lazy {
        AppBaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Releases an acquired audio focus.
     */
    fun releaseAudioFocus2() {
        WelderexLogApi.debug(tag, "releaseAudioFocus()")
        if (SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                // Releasing leaves focusLost and focusDelayed unchanged.
                audioManager.abandonAudioFocusRequest(focusRequest!!)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
    }


    /**
     * 申请音频焦点
     * @param focusGainType Int?=null,        焦点获取类型,为空时沿用上次的值(初始为AudioManager#AUDIOFOCUS_GAIN_TRANSIENT)
     * @param contentType Int?=null,          音频内容类型,默认为CONTENT_TYPE_MUSIC
     * @param rg 申请结果回调:
     * true:  媒体焦点获得同意,可播放媒体; AudioManager的requestAudioFocus请求返回AUDIOFOCUS_REQUEST_GRANTED
     * false: 1. 不允许播放媒体(AudioManager的requestAudioFocus请求返回AUDIOFOCUS_REQUEST_FAILED)
     *        2. 因本次播放请求被延迟跟随专注音频焦点(AUDIOFOCUS_REQUEST_DELAYED)而不允许播放媒体
     */
    fun requestAudioFocus(
        focusGainType: Int? = null,          //焦点获取类型
        contentType: Int? = null,            //音频内容类型
        rg: ((Boolean) -> Unit)? = null
    ) {
        var playbackNowAuthorized = false
        if (focusGainType != null) {
            this.focusGainType = focusGainType
        }
        this.contentType = contentType
        if (SDK_INT >= Build.VERSION_CODES.O) {      // this must be the same object each time!
            // Cleared before each request so that only a DELAYED result from this request lets a
            // later AUDIOFOCUS_GAIN call onFocusGained.
            focusDelayed = false
            if(focusRequest == null) { //Below api 26(android 8), not request audio focus
                rg?.invoke(true)
                return
            }
            val res = audioManager.requestAudioFocus(focusRequest!!)
            // rg is invoked while focusLocker is held, the same lock onAudioFocusChange takes.
            synchronized(focusLocker) {
                playbackNowAuthorized = when (res) {
                    AUDIOFOCUS_REQUEST_FAILED -> {
                        false
                    }
                    AUDIOFOCUS_REQUEST_GRANTED -> {
                        true
                    }
                    AUDIOFOCUS_REQUEST_DELAYED -> {
                        focusDelayed = true
                        false
                    }
                    else -> {
                        false
                    }
                }
                rg?.invoke(playbackNowAuthorized)
                WelderexLogApi.nLog(
                    tag + "->handleAudioFocus() requestAudioFocus=" + res
                    + " playbackNowAuthorized=" + playbackNowAuthorized
                )
            }
        } else {
            // Before O the stored gain type is passed on every call and contentType is not used.
            @Suppress("DEPRECATION")
            val result = audioManager.requestAudioFocus(this, STREAM_MUSIC, this.focusGainType)
            rg?.invoke(result == AUDIOFOCUS_REQUEST_GRANTED)
        }
    }

    private var focusGainType: Int = AUDIOFOCUS_GAIN_TRANSIENT
    /**
     * Built once, on first use, from the focusGainType and contentType current at that moment.
     * requestAudioFocus assigns both before touching it, so on O and later the first call's values
     * stick. The same object is passed to both request and abandon.
     */
    private val focusRequest: AudioFocusRequest? by lazy {
        if (SDK_INT >= Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            AudioFocusRequest.Builder(focusGainType).run {
                val auido = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(contentType ?: AudioAttributes.CONTENT_TYPE_MUSIC)
                setAudioAttributes(auido.build())
                // This allows the DELAYED result handled in requestAudioFocus. This setting and
                // the next make build() require the listener set below.
                setAcceptsDelayedFocusGain(true)
                // With this set the system does not duck on its own; it sends the duck loss to
                // onAudioFocusChange, which pauses as for a transient loss.
                setWillPauseWhenDucked(true)
                // Focus changes arrive on the main thread, whichever thread requested focus.
                setOnAudioFocusChangeListener(this@BasePlayer, Handler(Looper.getMainLooper()))
                build()
            }
        } else {
            null
        }
    }

    /**
     * On focus loss notifies [PlayerControl.onFocusLost]; on regaining focus after a transient
     * loss or a delayed request notifies [PlayerControl.onFocusGained].
     * @param focusChange Int
     */

    //播放器自动化播放控制:媒体焦点失去则暂时停止播放,媒体焦点恢复则恢复播放
    override fun onAudioFocusChange(focusChange: Int) {
        WelderexLogApi.debug(tag, "onAudioFocusChange() focusChange=" + focusChange)
        when (focusChange) {
            //暂时失去焦点: 停止播放,重新获得焦点后恢复
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                synchronized(focusLocker) {
                    focusLost = true
                    focusDelayed = false
                }
                listener.onFocusLost()
            }
            //永久失去焦点: 停止播放
            AudioManager.AUDIOFOCUS_LOSS -> {
                synchronized(focusLocker) {
                    // A permanent loss clears both flags so a later GAIN does not resume playback.
                    focusLost = false
                    focusDelayed = false
                }
                listener.onFocusLost()
            }
            //获得焦点: 若之前被延迟或暂时失去焦点,则恢复播放
            AudioManager.AUDIOFOCUS_GAIN -> {
                // A GAIN with neither flag set, e.g. after a permanent loss, notifies nothing.
                if (focusDelayed or focusLost) {
                    synchronized(focusLocker) {
                        focusDelayed = false
                        focusLost = false
                    }
                    listener.onFocusGained()
                }
            }
            else -> {}
        }
    }





}
