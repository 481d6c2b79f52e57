/*
 * Keeps the chosen date only as the three wheel values. setTime pushes a Calendar date into them,
 * changes on the year or month wheel recompute the day wheel's maximum, and onConfirm turns the
 * values back into a Date. Calendar months run from 0 to 11 while the month wheel shows 1 to 12,
 * so every crossing between them adds or subtracts one.
 */
package com.dallavan.baselib.view.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom picker for a date on year, month and day wheels (the day wheel follows the month's
 * length); confirm hands the picked date (at 00:00) to the {@link OnTimeSelectListener}.
 */
public class DateTimePicker extends PickerDialog {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private OnTimeSelectListener listener;

    public DateTimePicker(Context context, Type type) {
        super(context);
        // YEAR_MONTH_DAY is the one type: a year, a month and a day wheel.
        yearWheel = addWheel(1.4f);
        monthWheel = addWheel(1);
        dayWheel = addWheel(1);
        yearWheel.setMinValue(START_YEAR);
        yearWheel.setMaxValue(END_YEAR);
        yearWheel.setFormatter(value -> value + "年");
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setFormatter(value -> String.format("%02d月", value));
        dayWheel.setMinValue(1);
        dayWheel.setFormatter(value -> String.format("%02d日", value));
        NumberPicker.OnValueChangeListener rangeUpdater = (picker, oldVal, newVal) -> updateDayRange();
        yearWheel.setOnValueChangedListener(rangeUpdater);
        monthWheel.setOnValueChangedListener(rangeUpdater);
        setTime(null);
    }

    /**
     * The date selected when the picker opens; null selects today.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        yearWheel.setValue(calendar.get(Calendar.YEAR));
        monthWheel.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is updated before the day is set, so the day is checked against the new
        // month's length.
        updateDayRange();
        dayWheel.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Cleared and set to the 1st, so today's day and time cannot carry the calendar into
        // another month before the length is read. Example: February 2024 gives 29, February 2023
        // gives 28.
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        applyCyclic();
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // clear() zeroes the time fields, so the date falls at midnight in the default time
            // zone.
            calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
            listener.onTimeSelect(calendar.getTime());
        }
    }

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
