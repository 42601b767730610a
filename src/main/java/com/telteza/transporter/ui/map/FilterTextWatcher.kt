package com.telteza.transporter.ui.map

import android.text.Editable
import android.text.TextWatcher
import timber.log.Timber

/**
 * Watches the pickup and drop-off boxes of the map screen; they are filled by the screen itself
 * (geocoder, place search), so a change is only logged.
 */
class FilterTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        Timber.d("location box: $s")
    }
}
