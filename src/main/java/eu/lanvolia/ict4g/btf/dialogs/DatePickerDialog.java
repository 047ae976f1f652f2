/*
 * Shows a dialog with a DatePicker set to the current date. Pressing OK sends the chosen day as a
 * Date to the context, which must implement DatePickerDialogListener, and then closes the dialog.
 * The window is widened to the full screen width.
 */
package eu.lanvolia.ict4g.btf.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import eu.lanvolia.ict4g.btf.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends Dialog {

    private DatePicker datePicker = null;

    private Button ok = null;
    private DatePickerDialogListener listener = null;
    private Calendar cal = Calendar.getInstance();

    public DatePickerDialog(Context context) {
        super(context);

        // Any other context makes the constructor throw, so listener is never null after
        // construction.
        if (context instanceof DatePickerDialogListener) {
            listener = (DatePickerDialogListener) context;
        } else {
            throw new RuntimeException("The context must be implements the DatePickerDialogListener interface");
        }

        setContentView(R.layout.date_picker_dialog);
        setTitle(R.string.select_a_date);

        datePicker = (DatePicker) findViewById(R.id.date_picker);


        ok = (Button) findViewById(R.id.ok);

        // cal is taken when the dialog is built, so the picker opens on that day; null means no
        // date-change callback.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar keeps the current time of day and only its year, month and day
                // are replaced. Both DatePicker and Calendar count months from 0, so the month
                // passes straight through.
                Calendar c = Calendar.getInstance();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.OnDateSelected(c.getTime());
                DatePickerDialog.this.dismiss();
            }
        });

// set the width of the dialog to the width of the screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the existing attributes first means only the width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    public interface DatePickerDialogListener {
        void OnDateSelected(Date date);
    }
}
