/*
 * Pauses the repeat-callback thread one second when a translate animation reverses, between
 * outward and return passes.
 */
package app.animals.screen

import android.view.animation.Animation

class TranslateAnimationListener : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {
        Thread.sleep(1000)
    }

}
