package com.torvivex;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the resources of the given context to the language code ("en", "pt", "es", "de", "it"
 * or the two-letter system code). The change is made in place, so later getString calls on that
 * same context already use the new language. Callers ignore the returned wrapper.
 */
public class Language {

    public static ContextWrapper wrap(Context context, String lang) {
        Resources res = context.getResources();
        // A copy, so updateConfiguration sees the locale as a change.
        Configuration config = new Configuration(res.getConfiguration());
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return new ContextWrapper(context);
    }
}
