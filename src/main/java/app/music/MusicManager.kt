/*
 * Plays looping background music through one shared MediaPlayer, gated by the music preference and
 * the lock screen. context must be set before play; play builds the player on demand and registers
 * a receiver whose unlock broadcast calls play again. pause and stop unregister that receiver, and
 * stop also releases the player so the next play builds a new one.
 */
package app.music

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import app.core.RatePreferences
import br.eti.knowledgefactory.wheresmyanimal.R
import java.lang.ref.WeakReference

object MusicManager {

    /**
     * Held weakly, so the context can still be collected; reading it before assignment throws.
     */
    lateinit var context: WeakReference<Context>

    private var player: MediaPlayer? = null
    /**
     * Kept across player rebuilds and applied to both channels on each play.
     */
    private var volume: Float = 1.0f

    private var userPresentReceiver : UserPresentReceiver = UserPresentReceiver()
    val keyguardManager: KeyguardManager by lazy(KeyguardProvider)

    // Resumes the music once the user unlocks the device
    class UserPresentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ( intent.action == Intent.ACTION_USER_PRESENT ) {
                Log.d("Where's my Animal", "Music Manager - User Present")
                play()
            }
        }
    }

    fun setVolume( volume: Float )
    {
        this.volume = volume

        player?.let { p ->
            p.setVolume( volume, volume )
            if ( p.isPlaying ) {
                p.pause()
                p.start()
            }
        }
    }

    fun isUnlocked(): Boolean
    {
        // Keyguard restricted input mode means the lock screen is showing.
        return !keyguardManager.inKeyguardRestrictedInputMode()
    }

    fun play()
    {
        Log.d("Where's my Animal", "Music Manager - Start")

        if (player == null) {
            player = MediaPlayer.create(context.get(), R.raw._music_background)
            player!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player!!.setLooping(true)
        }

        player?.let { p ->

            if ( !p.isPlaying && RatePreferences.instance.getMusicEnabled() && isUnlocked() ) {
                p.start()
            }

            p.setVolume( volume, volume )
        }

        // Registered even when nothing started, so unlocking retries play.
        registerUserPresentReceiver()
    }

    fun pause()
    {
        Log.d("Where's my Animal", "Music Manager - Pause")

        player?.let { p ->
            if ( p.isPlaying ) {
                p.pause()
            }
        }

        unregisterUserPresentReceiver()
    }

    fun stop()
    {
        Log.d("Where's my Animal", "Music Manager - Stop")

        player?.let { p ->
            if ( p.isPlaying ) {
                p.stop()
            }
            p.release()
            player = null
        }

        unregisterUserPresentReceiver()
    }

    fun registerUserPresentReceiver()
    {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        context.get()?.registerReceiver( userPresentReceiver, intentFilter )
    }

    fun unregisterUserPresentReceiver()
    {
        // Unregistering an unregistered receiver throws IllegalArgumentException; catching it lets
        // pause and stop run repeatedly.
        try {
            context.get()?.unregisterReceiver( userPresentReceiver )
        } catch (ie: IllegalArgumentException) {
            Log.d("Where's my Animal", "Receiver not registered")
        }
    }
}
