/*
 * Builds a Toast that shows a string resource in a custom layout; the caller still has to call
 * show().
 */
package app.toast;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.eti.knowledgefactory.wheresmyanimal.R;

public final class CustomToast extends Toast {

    public CustomToast(Activity activity, int messageResId, int duration) {
        super(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, because the toast adopts it as its own view through setView.
        View layout = inflater.inflate(R.layout.view_custom_toast, null);
        TextView text = layout.findViewById(R.id.textToShow);
        // The string is resolved once, here, so the text is fixed when the toast is built.
        text.setText(activity.getResources().getString(messageResId));

        this.setDuration(duration);
        this.setView(layout);
    }
}
