/*
 * Inflates font_size_dialog into an AlertDialog. Its smaller and larger buttons step the text size
 * of the NativeSmartFlow found for the context, and after each step the label shows the scale read
 * from user settings.
 */
package app.modules.shared.core.reading.flow.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.reader.android.core.smartflow.nativeflow.FlowHelper;

/**
 * Steps the text size of the flow the dialog is opened over down or up, and shows the step.
 */
public class FontSizeDialog {
    private final Context context;
    public AlertDialog dialog;

    public FontSizeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.font_size_dialog, null);
        TextView value = view.findViewById(R.id.font_size_value);
        // The flow is looked up once, when show runs, and both button handlers use that same
        // instance.
        NativeSmartFlow flow = FlowHelper.findFlow(context);
        // The label is read back from user settings after each step rather than counted here, so
        // it shows the stored scale, not a local tally.
        Runnable update = () -> value.setText(String.valueOf(ServiceLocator.instance.userSettings.getTextViewScale()));
        view.findViewById(R.id.font_size_smaller).setOnClickListener(v -> {
            flow.decreaseTextSize();
            update.run();
        });
        view.findViewById(R.id.font_size_larger).setOnClickListener(v -> {
            flow.increaseTextSize();
            update.run();
        });
        // Runs once before the dialog appears, so the label starts at the current scale instead of
        // the layout's own text.
        update.run();
        // OK has no listener: each tap already applied its change, so OK only closes the dialog.
        // The dialog is kept in the field so callers can dismiss it.
        dialog = new AlertDialog.Builder(context).setTitle(R.string.btn_font_size).setView(view)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
