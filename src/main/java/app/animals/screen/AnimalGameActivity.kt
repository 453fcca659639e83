/*
 * Runs a find-the-animal game: a shuffler picks the current animal, a background prompt thread
 * keeps announcing it, and taps on the layout's image buttons are checked against it. A correct
 * tap plays a zoom-and-center animation that locks input and stops the prompts. When that
 * animation ends, the next round starts. After the last animal the buttons shake, applause plays
 * and the game restarts three seconds later. Rounds start from onScreenUnlocked, so onCreate must
 * bind views before the base class resumes.
 */
package app.animals.screen

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import app.core.AnimalShuffler
import app.core.RatePreferences
import app.music.MusicManager
import br.eti.knowledgefactory.wheresmyanimal.R
import com.flurry.android.FlurryAgent

abstract class AnimalGameActivity : LockScreenActivity() {

    /**
     * Order must match the layout's image buttons: bindButtons pairs name i-1 with child view i.
     */
    protected abstract fun getAnimalNames() : List<String>
    protected abstract fun getLayoutResId() : Int

    private lateinit var shakeAnimal : Animation
    private lateinit var shakeAllAnimals: Animation
    private lateinit var rootView: ViewGroup
    private lateinit var foregroundView: View

    private var game : AnimalShuffler? = null
    private var mediaPlayer : MediaPlayer? = null
    /**
     * Set from the start of a hit animation until nextRound starts another round; while set, taps
     * and shakes are ignored.
     */
    private var inputLocked = false
    private var promptThread : PromptThread? = null
    /**
     * Read by PromptThread off the main thread; it also stops playSound from starting audio while
     * paused.
     */
    @Volatile private var active = false

    private val buttonsByName = hashMapOf<String, ImageButton>()
    /**
     * Bound to the thread that builds the activity, so work posted by PromptThread and the delayed
     * restart runs there.
     */
    private val handler = Handler()

    /**
     * Moves a view scaled by zoom around its top-left corner so its scaled box is centered in
     * rootView. Example: rootView 1000 wide, view 200 wide at left 50, zoom 4 gives w 800 and toX
     * 500 - 400 - 50 = 50.
     */
    private fun createCenterTranslation(view: View, zoom : Float) : TranslateAnimation {
        val w = view.width * zoom
        val h = view.height * zoom
        val toX = rootView.width/2 - w/2 - view.left
        val toY = rootView.height/2 - h/2 - view.top
        val center = TranslateAnimation(0.0f, toX, 0.0f, toY);
        center.setDuration(2000);
        center.repeatMode = Animation.REVERSE
        center.repeatCount = 1
        center.setAnimationListener(TranslateAnimationListener())
        return center
    }

    /**
     * Scales the view to fill 80% of rootView on the tighter axis, chosen by truncated integer
     * ratios. Example: rootView 1000x600 and view 200x100 give factorW 5 < factorH 6, so zoom is
     * 800/200 = 4.0. The zoom is returned so the translation can use the scaled size.
     */
    private fun createZoomAnimation(view: View): Pair<ScaleAnimation, Float> {
        val factorW = rootView.width / view.width
        val factorH = rootView.height / view.height

        val zoom = if (factorW < factorH) {
            (0.8f * rootView.width) / view.width
        } else {
            (0.8f * rootView.height) / view.height
        }

        val zoomAnimation = ScaleAnimation(1.0f, zoom, 1.0f, zoom);
        zoomAnimation.setDuration(2000);
        zoomAnimation.repeatMode = Animation.REVERSE
        zoomAnimation.repeatCount = 1
        zoomAnimation.setAnimationListener(ScaleAnimationListener())
        return Pair(zoomAnimation, zoom)
    }

    /**
     * Releases any previous player before creating one, so only one clip plays at a time.
     * MediaPlayer.create returns null on failure, which the safe calls absorb.
     */
    @Synchronized
    private fun playSound(resId: Int) {
        if (active) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(this, resId)
            mediaPlayer?.start()
        }
    }

    /**
     * The button's tag holds its animal name from bindButtons. A match runs the hit animation
     * above the foreground overlay and plays the animal's sound; a miss plays the negative sound.
     */
    protected fun onAnimalTapped(view: View){
        if (!inputLocked) {
            if (RatePreferences.instance.vibrationEnabled) {
                vibrator.vibrate(150);
            }

            val animalName = view.getTag() as String
            val resId : Int
            if (game!!.isCurrentName(animalName)) {
                FlurryAgent.logEvent("ANIMAL_HIT")
                foregroundView.visibility = View.VISIBLE
                foregroundView.bringToFront()
                view.bringToFront()
                view.clearAnimation()
                view.startAnimation(createHitAnimation(view))
                resId = game!!.currentAnimalSound
            } else {
                FlurryAgent.logEvent("ANIMAL_ERROR")
                resId = R.raw._sound_negative
            }
            playSound(resId)
        }
    }

    private fun createHitAnimation(view: View): Animation {
        val pair = createZoomAnimation(view)
        val zoomAnimation = pair.first
        val center = createCenterTranslation(view, pair.second);

        val hitAnimation = AnimationSet(false)
        hitAnimation.addAnimation(zoomAnimation);
        hitAnimation.addAnimation(center);
        hitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Locking and stopping prompts here keeps taps and name prompts from overlapping
                // the hit.
                inputLocked = true
                promptThread?.setRunning(false)
                resetCurrentImage()
            }

            // nextRound unlocks input only when another animal remains.
            override fun onAnimationEnd(animation: Animation) {
                highlightCurrentImage()
                foregroundView.visibility = View.GONE
                nextRound()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        });

        return hitAnimation
    }

    override fun onScreenUnlocked() {
        super.onScreenUnlocked()
        nextRound()
    }

    /**
     * The old prompt thread is told to stop before a new one starts, so only one keeps announcing.
     */
    private fun nextRound() {
        if (game!!.hasNext()) {
            FlurryAgent.logEvent("NEXT_ANIMAL")
            game!!.next()
            promptThread?.setRunning(false)
            promptThread = PromptThread()
            promptThread?.start()
            inputLocked = false;
        } else {
            FlurryAgent.logEvent("GAME_SUCCESS")
            shakeAllButtons()
            playSound(R.raw._palmas)
            game!!.reset()
            // inputLocked stays set through this 3 s wait, so taps are ignored until the new
            // game's first round.
            handler.postDelayed({
                FlurryAgent.logEvent("REPEAT_GAME")
                nextRound()
            }, 3000)
        }
    }

    private fun shakeAllButtons() {
        buttonsByName.keys.forEach {
            buttonsByName[it]?.startAnimation(shakeAllAnimals)
        }
    }

    /**
     * An ImageButton at index 0 would read name index -1, so the layout must start buttons at
     * index 1.
     */
    private fun bindButtons() {
        for (i in 0..rootView.childCount-1) {
            val childView = rootView.getChildAt(i)

            if (childView is ImageButton) {
                childView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onAnimalTapped(view);
                    }
                });
                // Child views from index 1 on map to the animal names in order
                childView.tag = getAnimalNames()[i-1];
                buttonsByName.put(getAnimalNames()[i-1], childView)
            }
        }
    }

    private fun resetCurrentImage() {
        val name = game!!.currentName;
        val button = buttonsByName[name]!!
        button.setImageResource(game!!.currentDrawable)
    }

    /**
     * Must run after setContentView and before bindButtons, which reads rootView.
     */
    private fun initViews() {
        shakeAnimal = AnimationUtils.loadAnimation(this, R.anim.shake_animal);
        shakeAllAnimals = AnimationUtils.loadAnimation(this, R.anim.shake_all_animals);

        game = AnimalShuffler(this, getAnimalNames())
        rootView = findViewById(R.id.rootView) as ViewGroup
        foregroundView = findViewById(R.id.foregroundView)
    }

    private fun highlightCurrentImage() {
        val name = game!!.currentName;
        val button = buttonsByName[name]!!
        button.setImageResource(game!!.currentMiniDrawable)
    }

    /**
     * Skipped while input is locked, so a prompt shake cannot cut into the hit animation.
     */
    private fun shakeCurrent() {
        if (!inputLocked) {
            val name = game!!.currentName;
            val button = buttonsByName[name]
            button!!.bringToFront()
            button.clearAnimation()
            button.startAnimation(shakeAnimal)
        }
    }

    /**
     * Leaves playingMusic cleared, so the base onPause keeps music playing.
     */
    override fun onBackPressed() {
        super.onBackPressedSilently()
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(getLayoutResId())
        initViews()
        bindButtons()
    }

    /**
     * Clearing active ends the prompt loop after its current sleep; the player is nulled so the
     * next playSound starts fresh.
     */
    override fun onPause() {
        super.onPause()
        active = false
        mediaPlayer?.stop()
        mediaPlayer?.release();
        mediaPlayer = null
        promptThread?.setRunning(false)
        promptThread = null
    }

    override fun onResume() {
        // Set before super.onResume() starts the round, so the new prompt thread sees it.
        active = true
        super.onResume()
        MusicManager.setVolume(0.25f)
    }

    // Plays the current animal's name every 4 seconds and shakes it on every fourth beat
    private inner class PromptThread : Thread() {
        // Starts true, so a stop that comes before run() begins is kept.
        @Volatile private var running = true
        /**
         * The name plays on every pass and the shake on passes 4, 8, 12 and so on, i.e. every 16
         * seconds.
         */
        var beatCount = 0

        fun setRunning(running: Boolean) {
            this.running = running
        }

        override fun run() {
            // Flags are checked only between 4 s sleeps, so a stop takes effect after the current
            // sleep with no further posts.
            while (active && running) {
                beatCount++
                handler.post({
                    FlurryAgent.logEvent("PLAY_NAME_ANIMAL")
                    playSound(game!!.currentSound)
                })
                if (beatCount%4 == 0) {
                    handler.post({
                        FlurryAgent.logEvent("SHAKE_ANIMATION")
                        shakeCurrent()
                    })
                }
                Thread.sleep(4000)
            }
        }
    }

}
