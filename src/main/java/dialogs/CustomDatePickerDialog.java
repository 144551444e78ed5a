package dialogs;

import android.app.DatePickerDialog;
import android.content.Context;

// The birthday picker: Android's date picker dialog in the theme its context gives
public class CustomDatePickerDialog extends DatePickerDialog {

    /**
     * month is 0-based, as in DatePickerDialog and Calendar.
     */
    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
