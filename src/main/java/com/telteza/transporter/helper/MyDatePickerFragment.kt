/*
 * Shows a date picker opened on today and formats the chosen date for the listener set through
 * setListenerClick. Without a listener, the choice is dropped.
 */
package com.telteza.transporter.helper

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Locale

/**
 * A date picker dialog that hands the chosen date ("yyyy-MM-dd") to its listener.
 */
class MyDatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface DateListener {
        fun onSelectDate(date: String?)
    }

    private var listener: DateListener? = null

    fun setListenerClick(listener: DateListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val today = Calendar.getInstance()
        return DatePickerDialog(requireContext(), this,
            today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so one is added, and month 2 becomes "03". Locale.US
        // keeps the digits ASCII.
        listener?.onSelectDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth))
    }
}
