/*
 * Shows a full-screen translucent dialog that asks the user to rate the app, with remind, rate and
 * cancel buttons in one font. Rate and cancel set showRateApp to false, so RateChecker never shows
 * the dialog again. Remind leaves that flag alone, so the dialog can return after twenty more
 * counted launches and five days. Every click dismisses the dialog.
 */
package app.ratedialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.RatePreferences;
import app.font.FontUtilsKt;

import br.eti.knowledgefactory.wheresmyanimal.R;

public final class RateDialog extends Dialog implements View.OnClickListener {

    /**
     * The theme must go to the super constructor before setContentView. One listener handles all
     * three buttons, which onClick tells apart by view id.
     */
    public RateDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_rate);

        findViewById(R.id.buttonRateRemider).setOnClickListener(this);
        findViewById(R.id.buttonRateRate).setOnClickListener(this);
        findViewById(R.id.buttonRateCancel).setOnClickListener(this);

        TextView rateTitle = findViewById(R.id.rateTitle);
        FontUtilsKt.setFont(rateTitle, R.font.hobostd);
        TextView rateMessage = findViewById(R.id.rateMessage);
        FontUtilsKt.setFont(rateMessage, R.font.hobostd);

        Button buttonRateRemider = findViewById(R.id.buttonRateRemider);
        FontUtilsKt.setFont(buttonRateRemider, R.font.hobostd);
        Button buttonRateRate = findViewById(R.id.buttonRateRate);
        FontUtilsKt.setFont(buttonRateRate, R.font.hobostd);
        Button buttonRateCancel = findViewById(R.id.buttonRateCancel);
        FontUtilsKt.setFont(buttonRateCancel, R.font.hobostd);
    }


    @Override
    public void onClick(View v) {
        // buttonRateRemider has no case here, so it only dismisses.
        switch (v.getId()) {
            case R.id.buttonRateRate:
                // The flag is cleared before the store page is started, so the prompt stays off
                // whichever page opens.
                RatePreferences.instance.setShowRateApp(false);
                Context context = getContext();
                // The market: scheme asks a store app to open this package's page; with no
                // handler, startActivity throws ActivityNotFoundException.
                String url = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app: open the same page in the browser.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;
            case R.id.buttonRateCancel:
                RatePreferences.instance.setShowRateApp(false);
                break;
        }

        // Runs for every button, including remind.
        dismiss();
    }
}
