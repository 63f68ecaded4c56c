/*
 * Wraps one ExoPlayer: views attach and detach, a source is set and prepared, and play, stop and
 * release pass straight through.
 */
package app.capture

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The preview's player: plays a media source in the view it is attached to, and tells whether it is playing. */
class PlayerController(private val player: ExoPlayer) {
    private val playing = MutableStateFlow(false)
    val playingFlow: StateFlow<Boolean> = playing

    /**
     * Mirrors ExoPlayer's isPlaying into playingFlow, so it also reads false while paused,
     * buffering or stopped.
     */
    init {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing.value = isPlaying
            }
        })
    }

    fun attachView(view: PlayerView) {
        view.player = player
    }

    fun detachView(view: PlayerView) {
        // Clears the view only when it still holds this player, so a view that another player has
        // taken over is left alone.
        if (view.player === player) view.player = null
    }

    fun setMediaSource(source: MediaSource) {
        player.setMediaSource(source)
        // Prepare follows every new source, so play can start without a separate call.
        player.prepare()
    }

    fun play() = player.play()

    fun stop() = player.stop()

    fun release() = player.release()
}
