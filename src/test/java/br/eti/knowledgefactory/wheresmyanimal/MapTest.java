/*
 * Tests the three map screens. They check that each menu wall opens its own map with laid-out
 * animal buttons, that the prompt asks for animals and reacts to right and wrong taps, that a
 * finished map applauds and restarts, that back returns to the menu, and that a locked device
 * holds the prompts back. The prompt runs on a thread of its own, so awaitPrompt polls both the
 * main looper and the list of created players until a new animal's sound appears.
 */
package br.eti.knowledgefactory.wheresmyanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;

import app.core.RatePreferences;
import br.eti.knowledgefactory.wheresmyanimal.activities.MenuActivity;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map1Activity;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map2Activity;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map3Activity;

public class MapTest extends AppTest {

    /** Opens a map from its wall in the menu, as the menu starts it. */
    private ActivityController<? extends Activity> openFromWall(ActivityController<MenuActivity> menu, int wallId)
            throws ClassNotFoundException {
        // The click only asks to start the map; the intent is captured from the menu's shadow and
        // launched by hand.
        menu.get().findViewById(wallId).performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        // The menu is paused and stopped as the system leaves it when a new screen covers it.
        menu.pause().stop();
        // asSubclass throws ClassCastException if the started class is not an Activity.
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static List<String> names(Activity map) {
        // Any screen other than Map1Activity or Map2Activity is cast to Map3Activity, so passing
        // another screen throws ClassCastException.
        return map instanceof Map1Activity ? ((Map1Activity) map).animals
                : map instanceof Map2Activity ? ((Map2Activity) map).animals : ((Map3Activity) map).animals;
    }

    private View buttonOf(Activity map, String name) {
        // Buttons are found by tag; the first test shows each tag equals the animal's name.
        return map.findViewById(R.id.rootView).findViewWithTag(name);
    }

    private int raw(String name) {
        // Maps a name to its raw sound resource; getIdentifier gives 0 when no resource has that
        // name.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /** Waits for the map's prompt thread to ask for an animal other than the one found. */
    private String awaitPrompt(Activity map, int playersBefore, String found) throws InterruptedException {
        // 300 tries with a 20 ms sleep give the thread about six seconds; null means no new prompt
        // came.
        for (int tries = 0; tries < 300; tries++) {
            idle(0);
            // Only players created since playersBefore count, so a prompt from before the last tap
            // is not taken again.
            for (int i = playersBefore; i < players.size(); i++) {
                int source = shadowOf(players.get(i)).getSourceResId();
                for (String name : names(map)) {
                    // A prompt is the raw resource named exactly like the animal, while a found
                    // animal plays its animal_ sound; skipping found makes the wait pass only on a
                    // different animal.
                    if (raw(name) == source && !name.equals(found)) return name;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Taps the animal and runs the host's frames until its zoom has begun. */
    private void tap(Activity map, String name) {
        View button = buttonOf(map, name);
        button.performClick();
        // Main-looper tasks run one at a time until the zoom starts, so the checks that follow see
        // it in progress; a click that sets no animation ends the loop at once.
        while (button.getAnimation() != null && !button.getAnimation().hasStarted()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void eachWallOpensItsOwnMap() throws ClassNotFoundException {
        ActivityController<MenuActivity> menu = launch(MenuActivity.class, null);
        int[] walls = {R.id.farmWallFrame, R.id.savannaWallFrame, R.id.poleWallFrame};
        Class<?>[] maps = {Map1Activity.class, Map2Activity.class, Map3Activity.class};
        // The farm, savanna and pole maps hold 12, 16 and 9 animals, in the same order as the
        // walls.
        int[] sizes = {12, 16, 9};
        for (int i = 0; i < 3; i++) {
            menu.resume();
            Activity map = openFromWall(menu, walls[i]).get();
            assertEquals(maps[i], map.getClass());
            List<String> names = names(map);
            assertEquals(sizes[i], names.size());
            ViewGroup root = map.findViewById(R.id.rootView);
            for (int n = 0; n < names.size(); n++) {
                // Child 0 of the root is skipped; the buttons follow from index 1 in the order of
                // the names list.
                View button = root.getChildAt(n + 1);
                assertEquals(names.get(n), button.getTag());
                // A positive size shows that layout gave the button a place on screen.
                assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
            }
        }
        // A view that is none of the three walls starts no screen.
        menu.get().openMapForWall(menu.get().findViewById(R.id.musicButton));
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
    }

    @Test
    public void rightAnimalPlaysItsSoundAndTheNextIsAsked() throws InterruptedException {
        Activity map = launch(Map1Activity.class, null).get();
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        String asked = awaitPrompt(map, 0, null);
        assertNotNull(asked);

        RatePreferences.instance.setVibrationEnabled(false);
        // Any name but the asked one: index 1 is used when coelho is asked, so this holds only
        // while coelho sits at index 0.
        String wrong = names(map).get(asked.equals("coelho") ? 1 : 0);
        buttonOf(map, wrong).performClick();
        assertEquals(1, playersOf(R.raw._sound_negative).size());
        // With vibration off, a wrong tap still plays the negative sound but does not vibrate.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        RatePreferences.instance.setVibrationEnabled(true);
        int before = players.size();
        tap(map, asked);
        // A right tap vibrates for 150 ms.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, playersOf(raw("animal_" + asked)).size());
        assertTrue(playersOf(raw("animal_" + asked)).get(0).isPlaying());

        buttonOf(map, wrong).performClick();
        assertEquals("taps are ignored during the zoom", 1, playersOf(R.raw._sound_negative).size());

        // 4.5 s of simulated time lets the zoom run out before the next prompt is looked for.
        idle(4500);
        assertNotNull(awaitPrompt(map, before, asked));
    }

    @Test
    public void finishedMapApplaudsAndStartsANewRound() throws InterruptedException {
        Activity map = launch(Map3Activity.class, null).get();
        HashSet<String> found = new HashSet<>();
        String asked = null;
        int before = 0;
        // Map3 has 9 animals, so nine right taps finish it; the set fails the test if any animal
        // is asked twice in a round.
        for (int round = 0; round < 9; round++) {
            asked = awaitPrompt(map, before, asked);
            assertNotNull("round " + round, asked);
            assertTrue(asked + " came twice", found.add(asked));
            before = players.size();
            tap(map, asked);
            idle(4500);
        }
        // Exactly one applause player, created after the ninth animal.
        assertEquals(1, playersOf(R.raw._palmas).size());

        // The new round starts after the applause; passing null as found accepts any animal, even
        // the last one found.
        idle(3000);
        assertNotNull(awaitPrompt(map, before, null));
    }

    @Test
    public void backFromAMapReturnsToTheMenuWithTheTunePlaying() throws ClassNotFoundException {
        ActivityController<MenuActivity> menu = launch(MenuActivity.class, null);
        ActivityController<? extends Activity> map = openFromWall(menu, R.id.farmWallFrame);
        // On a map the tune plays at a quarter of full volume.
        assertEquals(0.25f, shadowOf(music()).getLeftVolume(), 0f);

        map.get().onBackPressed();
        assertTrue(map.get().isFinishing());
        // Pausing the finishing map leaves the tune playing, and the menu brings it back to full
        // volume when it resumes.
        map.pause();
        assertTrue(music().isPlaying());
        menu.restart().resume();
        assertEquals(1.0f, shadowOf(music()).getLeftVolume(), 0f);
    }

    @Test
    public void lockedMapWaitsForTheUnlock() throws InterruptedException {
        shadowOf(context.getSystemService(KeyguardManager.class)).setInRestrictedInputMode(true);
        Activity map = launch(Map2Activity.class, null).get();
        // A real sleep, since the prompt thread runs outside the looper; no player appearing shows
        // the map waits while the device is locked.
        Thread.sleep(200);
        idle(0);
        assertTrue(players.isEmpty());

        shadowOf(context.getSystemService(KeyguardManager.class)).setInRestrictedInputMode(false);
        // The unlock broadcast releases both the prompt thread and the tune.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNotNull(awaitPrompt(map, 0, null));
        assertTrue(music().isPlaying());
    }
}
