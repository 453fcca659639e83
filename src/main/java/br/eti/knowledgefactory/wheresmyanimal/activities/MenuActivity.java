/*
 * Main menu screen. On creation it inflates the layout, sets the app-name image, wires the click
 * handlers, starts the entrance animations, shows music and vibration icons that match the saved
 * preferences, and may show the rate dialog. Tapping one of three wall frames logs an analytics
 * event and launches the matching map screen. The music and vibration buttons flip a flag in
 * RatePreferences and redraw their icon, and the music button also plays or pauses MusicManager.
 * Back must be pressed twice within BACK_PRESS_INTERVAL to leave, and every view lookup goes
 * through findViewCached, so the helpers need setContentView to have run first.
 */
package br.eti.knowledgefactory.wheresmyanimal.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.AppNameResolver;
import app.core.RateChecker;
import app.core.RatePreferences;
import app.music.MusicManager;
import app.animals.screen.LockScreenActivity;
import app.toast.CustomToast;

import br.eti.knowledgefactory.wheresmyanimal.R;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map1Activity;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map2Activity;
import br.eti.knowledgefactory.wheresmyanimal.activities.maps.Map3Activity;
import br.eti.knowledgefactory.wheresmyanimal.view.ImageButtonPlus;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public final class MenuActivity extends LockScreenActivity {

    /**
     * Toast shown on the first back press; it is built in onCreate, so it is null before then.
     */
    public CustomToast exitConfirmationToast;
    /**
     * Epoch milliseconds of the last back press that showed the toast; it starts at 0, so the
     * first press always shows the toast.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        exitConfirmationToast =
                new CustomToast(this, R.string.confirmExit, Toast.LENGTH_SHORT);

        // These calls must come after setContentView, since each helper looks up views in the
        // inflated layout.
        updateAppName();
        setupClickListeners();
        startAnimations();
        // Icons start from the stored flags, and each call also logs a MUSIC_STATE or
        // VIBRATE_STATE analytics event.
        updateMusicIcon(RatePreferences.instance.getMusicEnabled());
        updateVibrationIcon(RatePreferences.instance.getVibrationEnabled());

        RateChecker.Companion.maybeShowRateDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared MusicManager once the menu is destroyed.
        MusicManager.INSTANCE.stop();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at t=10000 shows the toast and stores 10000; a press at 12500 gives
        // 2500 < 3000 and exits; a press at 14000 instead gives 4000, so the toast shows again and
        // the stored time resets.
        if (now - lastBackPressTime < BACK_PRESS_INTERVAL)
            super.onBackPressed();
        else {
            lastBackPressTime = now;
            exitConfirmationToast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides a pending exit toast when the menu leaves the foreground, so it does not linger
        // over the next screen.
        exitConfirmationToast.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets music volume to full each time the menu comes back to the foreground.
        MusicManager.INSTANCE.setVolume(1.0f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the image chosen by AppNameResolver when the activity is handed a
        // configuration change instead of being recreated.
        updateAppName();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("ENTER_IN_GAME");
    }

    public final void updateAppName() {
        final ImageView appNameImageView =
                (ImageView) findViewCached(R.id.appNameImageView);
        final int drawableResId = AppNameResolver.Companion.getAppNameResId();
        appNameImageView.setImageResource(drawableResId);
    }

    public final void setupClickListeners() {
        // All three wall frames share openMapForWall, which tells them apart by view id.
        findViewCached(R.id.farmWallFrame).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuActivity.this.openMapForWall(view);
                    }
                });

        findViewCached(R.id.savannaWallFrame).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuActivity.this.openMapForWall(view);
                    }
                });

        findViewCached(R.id.poleWallFrame).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuActivity.this.openMapForWall(view);
                    }
                });

        findViewCached(R.id.musicButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        MenuActivity.this.toggleMusic();
                    }
                });

        findViewCached(R.id.vibrationButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        MenuActivity.this.toggleVibration();
                    }
                });
    }

    public final void openMapForWall(View view) {
        Intent intent;

        // An id that matches none of the three frames falls to default and returns without
        // launching anything.
        switch (view.getId()) {
            case R.id.farmWallFrame:
                FlurryAgent.logEvent("ENTER_IN_FARM");
                intent = new Intent(this, Map1Activity.class);
                break;
            case R.id.savannaWallFrame:
                FlurryAgent.logEvent("ENTER_IN_SAVANNAH");
                intent = new Intent(this, Map2Activity.class);
                break;
            case R.id.poleWallFrame:
                FlurryAgent.logEvent("ENTER_IN_POLE");
                intent = new Intent(this, Map3Activity.class);
                break;
            default:
                return;
        }

        launchActivity(intent);
    }

    public final void toggleMusic() {
        // Inverts the stored flag and persists it, then redraws the icon and plays or pauses music
        // to match.
        final boolean musicEnabled = !RatePreferences.instance.getMusicEnabled();

        RatePreferences.instance.setMusicEnabled(musicEnabled);
        updateMusicIcon(musicEnabled);

        if (musicEnabled)
            MusicManager.INSTANCE.play();
        else
            MusicManager.INSTANCE.pause();
    }

    public final void toggleVibration() {
        final boolean vibrationEnabled =
                !RatePreferences.instance.getVibrationEnabled();
        RatePreferences.instance.setVibrationEnabled(vibrationEnabled);
        updateVibrationIcon(vibrationEnabled);
    }

    /**
     * Every call logs an analytics event, so both onCreate and each toggle record the current
     * state.
     */
    public final void updateMusicIcon(boolean musicEnabled) {
        if (musicEnabled) {
            FlurryAgent.logEvent("MUSIC_STATE_ENABLE");

            final ImageButtonPlus button = (ImageButtonPlus) findViewCached(R.id.musicButton);
            button.setImageResource(R.drawable._ic_music);
        } else {
            FlurryAgent.logEvent("MUSIC_STATE_DISABLE");

            final ImageButtonPlus button = (ImageButtonPlus) findViewCached(R.id.musicButton);
            button.setImageResource(R.drawable._ic_no_music);
        }
    }

    /**
     * Same pattern as updateMusicIcon: logs the state, then picks the vibrate or no-vibrate
     * drawable.
     */
    public final void updateVibrationIcon(boolean vibrationEnabled) {
        if (vibrationEnabled) {
            FlurryAgent.logEvent("VIBRATE_STATE_ENABLE");

            final ImageButtonPlus button = (ImageButtonPlus) findViewCached(R.id.vibrationButton);
            button.setImageResource(R.drawable._ic_vibrate);
        } else {
            FlurryAgent.logEvent("VIBRATE_STATE_DISABLE");

            final ImageButtonPlus button = (ImageButtonPlus) findViewCached(R.id.vibrationButton);
            button.setImageResource(R.drawable._ic_no_vibrate);
        }
    }

    public final void startAnimations() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.name_app);
        final ImageView appNameImageView =
                (ImageView) findViewCached(R.id.appNameImageView);
        appNameImageView.startAnimation(animation);

        // A single Animation instance is shared by all three frames.
        animation =
                AnimationUtils.loadAnimation(this, R.anim.rotation_picture);

        findViewCached(R.id.farmWallFrame).startAnimation(animation);
        findViewCached(R.id.savannaWallFrame).startAnimation(animation);
        findViewCached(R.id.poleWallFrame).startAnimation(animation);
    }

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int BACK_PRESS_INTERVAL = 3000;

    public HashMap<Integer, View> viewCache;

    /**
     * Looks each id up once and reuses the view. A null result is stored but reads back as null,
     * so the lookup repeats next time. The map is never cleared, so it relies on the layout not
     * being replaced after setContentView.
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
