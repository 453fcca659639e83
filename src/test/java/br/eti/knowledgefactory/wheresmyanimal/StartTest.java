/*
 * Launches the splash screen with a launcher intent and checks that, after three seconds of
 * simulated time, it starts the menu and finishes itself.
 */
package br.eti.knowledgefactory.wheresmyanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import br.eti.knowledgefactory.wheresmyanimal.activities.MenuActivity;
import br.eti.knowledgefactory.wheresmyanimal.activities.SplashActivity;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMenuAndFinishes() {
        ActivityController<SplashActivity> splash = launch(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The splash's wait runs on the main looper, so advancing simulated time is enough and no
        // real sleep is needed.
        idle(3000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
