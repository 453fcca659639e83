/*
 * Splash screen that plays the splash animation on the presentation image and, when it ends, opens
 * MenuActivity and finishes itself. onCreate sets the layout before starting the animation,
 * because findViewCached looks the image up in that layout.
 */
package br.eti.knowledgefactory.wheresmyanimal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.animals.screen.LockScreenActivity;

import br.eti.knowledgefactory.wheresmyanimal.R;

import java.util.HashMap;

public final class SplashActivity extends LockScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startSplashAnimation();
    }

    public final void startSplashAnimation() {
        final Animation animation =
                AnimationUtils.loadAnimation(this, R.anim.splash);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            // Calling finish() after the launch removes the splash from the back stack, so
            // pressing back in the menu does not return here.
            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                SplashActivity.this.launchActivity(intent);
                SplashActivity.this.finish();
            }
        });

        final ImageView presentationImage =
                (ImageView) findViewCached(R.id.presentationImage);
        presentationImage.startAnimation(animation);
    }

    public HashMap<Integer, View> viewCache;

    /**
     * Same lazy id-to-view cache as in MenuActivity: each id is looked up once with findViewById
     * and then reused, while a null result is looked up again.
     */
    public View findViewCached(int id) {
        if (viewCache == null)
            viewCache = new HashMap<>();

        View cachedView = viewCache.get(id);

        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }

        return cachedView;
    }
}
