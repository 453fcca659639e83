/*
 * Keeps the screen on, routes volume keys to the music stream and starts music through
 * onScreenUnlocked once the device is unlocked. On resume it calls onScreenUnlocked at once if no
 * keyguard shows. Otherwise the ACTION_USER_PRESENT receiver, registered only between resume and
 * pause, calls it on unlock. playingMusic, set on each resume, makes onPause pause music;
 * launchActivity and onBackPressedSilently clear it so music continues.
 */
package app.animals.screen

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.WindowManager
import app.music.MusicManager

abstract class LockScreenActivity : Activity() {

    private val vibratorLazy = lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator }
    protected val vibrator: Vibrator by vibratorLazy

    private val userPresentReceiver = UserPresentReceiver()
    private var playingMusic = false

    inner class UserPresentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_USER_PRESENT == intent.action) {
                onScreenUnlocked()
            }
        }
    }

    /**
     * Clearing playingMusic makes the coming onPause leave music playing.
     */
    protected fun launchActivity(intent: Intent) {
        playingMusic = false
        super@LockScreenActivity.startActivity(intent)
    }

    private fun isKeyguardLocked(): Boolean {
        val kgMgr = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        // True while the lock screen restricts input.
        return kgMgr.inKeyguardRestrictedInputMode()
    }

    protected fun onBackPressedSilently() {
        playingMusic = false
        super.onBackPressed()
    }

    /**
     * Overrides must call super to start music.
     */
    protected open fun onScreenUnlocked() {
        MusicManager.play()
    }

    private fun registerUserPresent() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(userPresentReceiver, filter)
    }

    /**
     * Unregistering an unregistered receiver throws IllegalArgumentException; it is caught so
     * onPause can always call this.
     */
    private fun unregisterUserPresent() {
        try {
            unregisterReceiver(userPresentReceiver)
        } catch (e: IllegalArgumentException) {
            Log.d("Where's my Animal", "Receiver not registered")
        }
    }

    override fun onCreate(savedInstance : Bundle?){
        super.onCreate(savedInstance)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }

    override fun onPause() {
        super.onPause();
        unregisterUserPresent();
        if (playingMusic) {
            MusicManager.pause();
        }
    }

    override fun onResume() {
        super.onResume();
        registerUserPresent();
        playingMusic = true;
        if (!isKeyguardLocked()) {
            onScreenUnlocked();
        }
    }

}
