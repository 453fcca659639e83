/*
 * Applies a font resource to a TextView, loading it with ResourcesCompat from the view's own
 * context.
 */
package app.font;

import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public final class FontUtilsKt {

    public static void setFont(TextView textView, int font) {
        textView.setTypeface(ResourcesCompat.getFont(textView.getContext(), font));
    }
}
