/*
 * Image button that plays a press animation on touch down and a release animation on touch up,
 * then lets ImageButton handle the event as usual. Both animations are loaded once, in the
 * constructor.
 */
package br.eti.knowledgefactory.wheresmyanimal.view;

import android.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import br.eti.knowledgefactory.wheresmyanimal.R;

public final class ImageButtonPlus extends ImageButton {

    public Animation pressAnimation;

    public Animation releaseAnimation;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits so only the action code is compared.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first cuts off any animation still running, so the new one starts from
                // its beginning.
                this.clearAnimation();
                this.startAnimation(this.pressAnimation);
                break;
            case MotionEvent.ACTION_UP:
                this.clearAnimation();
                this.startAnimation(this.releaseAnimation);
                break;
        }

        // Every event is passed on to ImageButton, so click listeners still fire.
        return super.onTouchEvent(event);
    }

    public ImageButtonPlus(Context context) {
        // Both shorter constructors chain to the three-argument one, so the animations are always
        // loaded.
        this(context, null, 0);
    }

    public ImageButtonPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.pressAnimation =  AnimationUtils.loadAnimation(context, R.anim.button_pressed);
        this.releaseAnimation = AnimationUtils.loadAnimation(context, R.anim.button_released);
    }
}
