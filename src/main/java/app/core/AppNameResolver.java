/*
 * Returns the drawable id of the app-name image for the default locale's language, falling back to
 * the English image.
 */
package app.core;

import android.util.Log;

import br.eti.knowledgefactory.wheresmyanimal.R;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class AppNameResolver {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Only the language code is matched, so country variants share one image. For example,
         * "pt" gives _app_name_pt for any country, while "it" falls through to _app_name_en.
         */
        public final int getAppNameResId() {
            String language = Locale.getDefault().getLanguage();
            Log.d("Constants", "AppNameResourceProvider: " + language + " - Country: " + Locale.getDefault().getCountry());

            // A switch on a null String would throw, so null falls straight to the default.
            if (language != null) {
                switch (language) {
                    case "es":
                        return R.drawable._app_name_es;
                    case "pt":
                        return R.drawable._app_name_pt;
                    case "fr":
                        return R.drawable._app_name_fr;
                    case "de":
                        return R.drawable._app_name_de;
                    case "ru":
                        return R.drawable._app_name_ru;
                }
            }
            return R.drawable._app_name_en;
        }
    }
}
