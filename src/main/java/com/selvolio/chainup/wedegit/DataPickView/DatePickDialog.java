/*
 * A date-picking dialog whose views are made on the first show() and reused after that. The
 * setters only store values, so the year limit and start date take effect only if set before that
 * first show; the message format and listeners are read each time they are used. Each turn of the
 * picker rewrites the message and tells the change listener. The button tells the confirm listener
 * the same picked date and then dismisses the dialog.
 */
package com.selvolio.chainup.wedegit.DataPickView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.wedegit.DataPickView.bean.DateType;
import com.selvolio.chainup.wedegit.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date: the chosen date written in the message format on top, the picker
 * (years limited to yearLimit around today), and a confirm button. Every change is reported at
 * once; confirming reports the date again and closes the dialog.
 */
public class DatePickDialog extends Dialog {

    /**
     * The picker's range is this many years either side of the moment build() runs, not either
     * side of the start date.
     */
    private int yearLimit = 10;
    private Date startDate = new Date();
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private TextView messageView;
    private DatePicker datePicker;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String format) {
        this.messageFormat = format;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    public void show() {
        // Built once, so a second show() reuses the same picker, still on the date last chosen.
        if (datePicker == null) build();
        super.show();
    }

    private void build() {
        Context context = getContext();
        int pad = DisplayUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        final Calendar calendar = Calendar.getInstance();
        // A null start date falls back to today.
        calendar.setTime(startDate == null ? new Date() : startDate);
        datePicker = new DatePicker(context);
        Calendar min = Calendar.getInstance();
        // With the default limit of 10, the picker spans from ten years before now to ten years
        // after.
        min.add(Calendar.YEAR, -yearLimit);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, yearLimit);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date date = selectedDate();
                        showMessage(date);
                        if (onChangeLisener != null) onChangeLisener.onChanged(date);
                    }
                });
        root.addView(datePicker);

        Button sure = new Button(context);
        sure.setText(android.R.string.ok);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureLisener != null) onSureLisener.onSure(selectedDate());
                dismiss();
            }
        });
        root.addView(sure);

        setContentView(root);
        // Fills the message with the start date before any change, without calling the change
        // listener.
        showMessage(selectedDate());
    }

    private Date selectedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so every reported date is local midnight of the picked
        // day.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    private void showMessage(Date date) {
        // A new formatter is made on each call, so a changed message format is picked up at the
        // next change.
        messageView.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date));
    }
}
