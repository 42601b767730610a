// Stand-in for akexorcist LocalizationActivity's OnLocaleChangedListener (library not served here):
// told by LocalizationActivityDelegate just before and just after it changes the stored language.
package com.akexorcist.localizationactivity.core;

public interface OnLocaleChangedListener {
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
