/*
 * Base class for the Robolectric tests of the app. Before each test it makes every MediaPlayer
 * report a long track, records each player as it is created, wipes the stored preferences and
 * clears the cached settings. After each test it closes every screen it launched and stops the
 * music singleton. Subclasses start screens through launch, advance simulated time with idle, and
 * find players by their raw resource id to check what played.
 */
package br.eti.knowledgefactory.wheresmyanimal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.RatePreferences;
import app.music.MusicManager;

/**
 * Sets up the host's media playback for each test and starts each test as a fresh process would:
 * the app keeps its settings and the music player in statics, which outlive a test here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshProcess() {
        // Every source reports a 600,000 ms track with no preparation delay, so prepared players
        // can start at once and no sound ends within a test's idle calls.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Players are recorded in creation order, which is what lets playersOf return them oldest
        // first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // commit writes synchronously, so the cleared file is already on disk when the test first
        // reads it.
        RatePreferences.instance.getPreferences().edit().clear().commit();
        // The static cached values would otherwise keep the last test's settings even though the
        // file is now empty.
        forgetSettings();
    }

    @After
    public void endProcess() {
        // Closing the screens ends their prompt threads, which would otherwise play into the next test.
        for (ActivityController<?> screen : screens) screen.close();
        // The music singleton is static, so its player would otherwise keep playing into the next
        // test.
        MusicManager.INSTANCE.stop();
    }

    /** Starts a screen as the system starts it and closes it after the test. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already resumed and laid out.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Drops the settings that the app caches for its process, as a restart does. */
    protected static void forgetSettings() {
        RatePreferences.vibrationEnabled = null;
        RatePreferences.musicEnabled = null;
        RatePreferences.showRateApp = null;
        RatePreferences.requestRatingTime = null;
        RatePreferences.launchesAfterRequestRating = null;
    }

    protected static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span of simulated time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The players created for a sound, oldest first. */
    protected List<MediaPlayer> playersOf(int rawResId) {
        List<MediaPlayer> found = new ArrayList<>();
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == rawResId) found.add(player);
        }
        return found;
    }

    /** The background tune's player. */
    protected MediaPlayer music() {
        // Throws IndexOutOfBoundsException if no background player exists yet; when there are
        // several, the oldest is taken.
        return playersOf(R.raw._music_background).get(0);
    }
}
