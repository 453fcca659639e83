/*
 * Tests the menu screen: the title image for the device language, the music and vibration toggles
 * with their stored settings and icons, the double back press that leaves, the rate prompt's
 * timing and buttons, and the tune's life across lock, pause and destroy. Each test starts from
 * AppTest's cleared preferences and sets RatePreferences values directly to reach a state. It then
 * launches the menu and reads back the stored keys, toasts, dialogs and started intents through
 * their shadows.
 */
package br.eti.knowledgefactory.wheresmyanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.RatePreferences;
import app.ratedialog.RateDialog;
import br.eti.knowledgefactory.wheresmyanimal.activities.MenuActivity;

public class MenuTest extends AppTest {

    private ActivityController<MenuActivity> startMenu() {
        return launch(MenuActivity.class, null);
    }

    private static int imageOf(MenuActivity menu, int viewId) {
        // The drawable's shadow records the resource id it was created from, so the test can tell
        // which image is shown.
        return shadowOf(((ImageView) menu.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titleFollowsTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        try {
            // The locale is set before launch so the menu picks the Portuguese title.
            Locale.setDefault(new Locale("pt", "BR"));
            ActivityController<MenuActivity> menu = startMenu();
            assertEquals(R.drawable._app_name_pt, imageOf(menu.get(), R.id.appNameImageView));

            Locale.setDefault(Locale.JAPAN);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.JAPAN);
            // After the change to Japanese the menu shows the English title, so languages other
            // than Portuguese get English here.
            menu.configurationChange(config);
            assertEquals(R.drawable._app_name_en, imageOf(menu.get(), R.id.appNameImageView));
        } finally {
            // Restored in finally so that a failure does not leave the JVM-wide default changed
            // for later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void musicButtonFlipsTheSettingIconAndTune() {
        MenuActivity menu = startMenu().get();
        assertTrue(music().isPlaying());

        menu.findViewById(R.id.musicButton).performClick();
        // The default true makes this fail unless false was actually written under the key music.
        assertFalse(RatePreferences.instance.getPreferences().getBoolean("music", true));
        assertEquals(R.drawable._ic_no_music, imageOf(menu, R.id.musicButton));
        assertFalse(music().isPlaying());

        // Dropping the cached values makes the second menu read the stored setting, so its icon
        // shows that the setting was saved.
        forgetSettings();
        assertEquals(R.drawable._ic_no_music, imageOf(startMenu().get(), R.id.musicButton));

        // The click goes to the first menu, which is still live.
        menu.findViewById(R.id.musicButton).performClick();
        assertEquals(R.drawable._ic_music, imageOf(menu, R.id.musicButton));
        assertTrue(music().isPlaying());
    }

    @Test
    public void vibrationButtonFlipsTheSettingAndIcon() {
        MenuActivity menu = startMenu().get();
        assertEquals(R.drawable._ic_vibrate, imageOf(menu, R.id.vibrationButton));

        menu.findViewById(R.id.vibrationButton).performClick();
        assertFalse(RatePreferences.instance.getPreferences().getBoolean("vibration", true));
        assertEquals(R.drawable._ic_no_vibrate, imageOf(menu, R.id.vibrationButton));

        menu.findViewById(R.id.vibrationButton).performClick();
        assertTrue(RatePreferences.instance.getPreferences().getBoolean("vibration", false));
        assertEquals(R.drawable._ic_vibrate, imageOf(menu, R.id.vibrationButton));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws InterruptedException {
        MenuActivity menu = startMenu().get();
        menu.onBackPressed();
        assertSame(menu.exitConfirmationToast, ShadowToast.getLatestToast());
        assertFalse(menu.isFinishing());

        Thread.sleep(3100); // the menu times back presses by the wall clock
        menu.onBackPressed();
        // A press after the three-second window starts a new window: a second toast, and the menu
        // does not finish.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(menu.isFinishing());

        // This press comes within three seconds of the one before, so the menu finishes.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    private void makeRatingDue() {
        // Twenty launches and just over five days since the last request make the prompt due on
        // the next launch.
        RatePreferences.instance.setLaunchesAfterRequestRating(20);
        RatePreferences.instance.setRequestRatingTime(
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5) - 1);
    }

    private RateDialog dueDialog() {
        makeRatingDue();
        startMenu();
        // The prompt is shown during startMenu, so the latest dialog is the rate prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
        return (RateDialog) dialog;
    }

    @Test
    public void ratePromptShowsWhenDueAndRestartsItsCounts() {
        long before = System.currentTimeMillis();
        dueDialog();
        // Showing the prompt resets the launch count to 0 and restarts the five-day clock at the
        // current time.
        assertEquals(0, RatePreferences.instance.getLaunchesAfterRequestRating());
        assertTrue(RatePreferences.instance.getRequestRatingTime() >= before);

        // Cleared so the null check below sees only dialogs from the next launch.
        ShadowDialog.reset();
        makeRatingDue();
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // With no active network the prompt is held back, but the launch still counts: 20 becomes
        // 21.
        shadowOf(network).setActiveNetworkInfo(null);
        startMenu();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(21, RatePreferences.instance.getLaunchesAfterRequestRating());
    }

    @Test
    public void ratePromptWaitsForEachOfItsConditions() {
        startMenu();
        // The cached requestRatingTime equals the stored key, which shows the first launch wrote
        // it.
        assertEquals("the first launch stores when the five days start",
                RatePreferences.instance.getRequestRatingTime(),
                RatePreferences.instance.getPreferences().getLong("requestRatingTime", 0));

        // Time 0 is long past, so only the count can hold the prompt back; it rises from 19 to 20
        // and is not reset, so no prompt was shown.
        RatePreferences.instance.setLaunchesAfterRequestRating(19);
        RatePreferences.instance.setRequestRatingTime(0);
        startMenu();
        assertEquals(20, RatePreferences.instance.getLaunchesAfterRequestRating());

        // Twenty launches but only four days: the count goes on to 21 with no prompt.
        RatePreferences.instance.setRequestRatingTime(
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        startMenu();
        assertEquals(21, RatePreferences.instance.getLaunchesAfterRequestRating());

        makeRatingDue();
        // With the prompt turned off, the count stays at 20, so this launch is neither counted nor
        // prompted.
        RatePreferences.instance.setShowRateApp(false);
        startMenu();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(20, RatePreferences.instance.getLaunchesAfterRequestRating());
    }

    @Test
    public void rateOpensTheStorePageAndStopsThePrompt() {
        RateDialog dialog = dueDialog();
        dialog.findViewById(R.id.buttonRateRate).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the package name as its id.
        assertEquals("market://details?id=br.eti.knowledgefactory.wheresmyanimal",
                store.getDataString());
        assertFalse(dialog.isShowing());
        // Rating turns the prompt off for good by storing showRateApp as false.
        assertFalse(RatePreferences.instance.getPreferences().getBoolean("showRateApp", true));

        // Without a store app, the same page opens in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=br.eti.knowledgefactory.wheresmyanimal"));
        // With checkActivities on, starting an intent that nothing resolves throws; only the web
        // intent is registered, so the market link fails and the browser link is started instead.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // The prompt is turned back on so that dueDialog can show it again.
        RatePreferences.instance.setShowRateApp(true);
        dueDialog().findViewById(R.id.buttonRateRate).performClick();
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void cancelStopsThePromptAndReminderOnlyCloses() {
        RateDialog dialog = dueDialog();
        // The reminder button only closes the dialog: showRateApp stays true, so the prompt can
        // come back.
        dialog.findViewById(R.id.buttonRateRemider).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(RatePreferences.instance.getShowRateApp());

        dialog = dueDialog();
        // Cancel closes the dialog and stores showRateApp as false.
        dialog.findViewById(R.id.buttonRateCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(RatePreferences.instance.getPreferences().getBoolean("showRateApp", true));
    }

    @Test
    public void tuneLoopsWaitsForUnlockPausesAndStops() {
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        // While the device is locked, the menu creates no music player at all.
        keyguard.setInRestrictedInputMode(true);
        ActivityController<MenuActivity> menu = startMenu();
        assertTrue(playersOf(R.raw._music_background).isEmpty());

        keyguard.setInRestrictedInputMode(false);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Runs the work that the unlock broadcast posted to the main looper.
        idle(0);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Full volume on the menu, against a quarter of full volume on a map.
        assertEquals(1.0f, shadowOf(music).getLeftVolume(), 0f);

        menu.pause();
        assertFalse(music.isPlaying());
        menu.resume();
        assertTrue(music.isPlaying());

        menu.pause().stop().destroy();
        // Destroying the menu releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
