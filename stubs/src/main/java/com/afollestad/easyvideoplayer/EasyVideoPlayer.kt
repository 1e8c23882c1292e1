// Stand-in for EasyVideoPlayer: a view that plays the Uri given to setSource with the platform's
// MediaPlayer onto a TextureView, starting at once when autoplay is set; a tap plays or pauses.
// The left and right actions are kept only (the stand-in draws no action buttons), and the theme
// colour tints the view's background.
package com.afollestad.easyvideoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

/**
 * start() is private in this stub, unlike EasyVideoPlayer, where start() is public; outside code
 * can only pause(), and playback starts from a tap or from autoplay once prepared.
 */
class EasyVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private var callback: EasyVideoCallback? = null
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var prepared = false
    private var autoPlay = false
    private var left = 0
    private var right = 0

    init {
        addView(TextureView(context).also { it.surfaceTextureListener = this })
        setOnClickListener { if (player?.isPlaying == true) pause() else start() }
    }

    fun setCallback(callback: EasyVideoCallback) {
        this.callback = callback
    }

    fun setLeftAction(action: Int) {
        left = action
    }

    fun setRightAction(action: Int) {
        right = action
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setThemeColor(color: Int) = setBackgroundColor(color)

    fun setSource(source: Uri) {
        release()
        prepared = false
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            callback?.onPrepared(this)
            if (autoPlay) start()
        }
        mp.setOnBufferingUpdateListener { _, percent -> callback?.onBuffering(percent) }
        mp.setOnCompletionListener { callback?.onCompletion(this) }
        mp.setOnErrorListener { _, what, extra ->
            callback?.onError(this, Exception("Playback error $what ($extra)"))
            true
        }
        callback?.onPreparing(this)
        try {
            mp.setDataSource(context, source)
            surface?.let { mp.setSurface(it) }
            mp.prepareAsync()
        } catch (e: Exception) {
            callback?.onError(this, e)
        }
    }

    private fun start() {
        val mp = player ?: return
        if (!prepared) return
        mp.start()
        callback?.onStarted(this)
    }

    fun pause() {
        val mp = player ?: return
        if (!prepared || !mp.isPlaying) return
        mp.pause()
        callback?.onPaused(this)
    }

    private fun release() {
        player?.release()
        player = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { player?.setSurface(it) }
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        player?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
