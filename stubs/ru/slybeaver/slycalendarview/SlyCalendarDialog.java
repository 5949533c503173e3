/*
 * Builds a plain dialog from a header, a DatePicker and OK and cancel buttons; with single off, OK
 * is tapped twice, first for the start date and then for the end, and finish dismisses the dialog
 * before passing both dates, with hours and minutes always zero, to the callback if one is set.
 */
package ru.slybeaver.slycalendarview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Stand-in for the SlyCalendarView date-picker library, which no registry here serves. A dialog
 * where the user picks one date, or with setSingle(false) a first and then a last date, and taps
 * OK; the dates go back through Callback.onDataSelected, a cancel through onCancelled.
 */
public class SlyCalendarDialog extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    private Callback callback;
    private boolean single = true;
    private int headerColor;
    private int selectedColor;
    private Calendar firstDate;

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        return this;
    }

    public SlyCalendarDialog setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(requireContext());
        header.setBackgroundColor(headerColor);
        header.setPadding(24, 24, 24, 24);
        header.setText(single ? "Elige la fecha" : "Elige la fecha de ida");
        DatePicker picker = new DatePicker(requireContext());
        Button ok = new Button(requireContext());
        ok.setText(single ? "OK" : "Siguiente");
        Button cancel = new Button(requireContext());
        cancel.setText("Cancelar");

        ok.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            if (single) {
                finish(picked, null);
            } else if (firstDate == null) {
                // The first tap fixes the start of the range; the same picker then takes its end.
                firstDate = picked;
                header.setText("Elige la fecha de regreso");
                header.setTextColor(selectedColor);
                ok.setText("OK");
            } else {
                finish(firstDate, picked);
            }
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onCancelled();
        });

        layout.addView(header);
        layout.addView(picker);
        layout.addView(ok);
        layout.addView(cancel);
        dialog.setContentView(layout);
        return dialog;
    }

    private void finish(Calendar first, Calendar second) {
        dismiss();
        if (callback != null) callback.onDataSelected(first, second, 0, 0);
    }
}
