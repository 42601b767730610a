// Stand-in for akexorcist LocalizationActivity's LocalizationActivityDelegate (library not served here).
// The chosen language is kept in the app's SharedPreferences and applied to the activity's base context,
// its resources and the application context; changing it tells the listeners and recreates the activity.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationActivityDelegate {
    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language";

    private final Activity activity;
    private final List<OnLocaleChangedListener> listeners = new ArrayList<>();
    private Locale createdWith;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChangedListener(OnLocaleChangedListener listener) {
        listeners.add(listener);
    }

    public void onCreate() {
        createdWith = getLanguage(activity);
    }

    /** Recreates the activity when another screen changed the language while this one was away. */
    public void onResume(Context context) {
        if (createdWith != null && !createdWith.equals(getLanguage(context))) {
            activity.recreate();
        }
    }

    public Context attachBaseContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        localize(config, getLanguage(context));
        return context.createConfigurationContext(config);
    }

    public Context getApplicationContext(Context applicationContext) {
        apply(applicationContext.getResources(), getLanguage(applicationContext));
        return applicationContext;
    }

    public Resources getResources(Resources resources) {
        // Resources are asked for before the activity has its base context: nothing is stored yet to read.
        if (activity.getBaseContext() != null) {
            apply(resources, getLanguage(activity));
        }
        return resources;
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, new Locale(language));
    }

    public void setLanguage(Context context, String language, String country) {
        setLanguage(context, new Locale(language, country));
    }

    public void setLanguage(Context context, Locale locale) {
        if (locale.equals(getLanguage(context))) {
            return;
        }
        for (OnLocaleChangedListener listener : listeners) {
            listener.onBeforeLocaleChanged();
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
        apply(activity.getResources(), locale);
        for (OnLocaleChangedListener listener : listeners) {
            listener.onAfterLocaleChanged();
        }
        activity.recreate();
    }

    /** The stored language, or the device's when none was chosen yet. */
    public Locale getLanguage(Context context) {
        String tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    private static void localize(Configuration config, Locale locale) {
        config.setLocale(locale);
        config.setLayoutDirection(locale);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        if (locale.equals(config.getLocales().get(0))) {
            return;
        }
        Configuration updated = new Configuration(config);
        localize(updated, locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }
}
