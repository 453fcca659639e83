/*
 * Supplies the app's private SharedPreferences file as a Function0, so RatePreferences can open it
 * lazily.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

public final class PreferencesProvider implements Function0<SharedPreferences> {
    public static final PreferencesProvider INSTANCE = new PreferencesProvider();

    /**
     * RatePreferences.setContextRef must be called first, or getContextRef throws.
     */
    @Override
    public final SharedPreferences invoke() {
        //noinspection ConstantConditions
        return RatePreferences.instance.getContextRef().get().getSharedPreferences("br.eti.knowledgefactory.wheresmyanimal.preferences", Context.MODE_PRIVATE);
    }
}
