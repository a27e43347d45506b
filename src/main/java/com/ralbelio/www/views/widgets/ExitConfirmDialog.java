/*
 * Shows a two-button confirm dialog whose message comes from a resource id or a string, and
 * reports the choice to an ExitListener before closing. The constructors only store settings,
 * onCreate applies them, and the exit button hands the stored data object back through onConfirm.
 */
package com.ralbelio.www.views.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.www.R;

public class ExitConfirmDialog extends Dialog {
    private String message = null;
    private String title;
    /**
     * -1 means there is no resource message.
     */
    private int messageResId = -1;
    private ExitListener listener;
    /**
     * Passed back unchanged to onConfirm; it stays null unless the five-argument constructor sets
     * it.
     */
    private Object data;

    /**
     * No listener is set here, so setListener must supply one before either button is tapped.
     */
    public ExitConfirmDialog(Context context) {
        super(context);
    }

    public ExitConfirmDialog(Context context, int themeResId, ExitListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    public ExitConfirmDialog(Context context, int themeResId, ExitListener listener, int messageResId) {
        super(context, themeResId);
        this.listener = listener;
        this.messageResId = messageResId;
    }

    public ExitConfirmDialog(Context context, int themeResId, ExitListener listener, String message) {
        super(context, themeResId);
        this.listener = listener;
        this.message = message;
    }

    public ExitConfirmDialog(Context context, int themeResId, Object data, ExitListener listener, int messageResId) {
        super(context, themeResId);
        this.data = data;
        this.listener = listener;
        this.messageResId = messageResId;
    }

    public ExitConfirmDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    public ExitConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_edit);
        TextView content = (TextView) findViewById(R.id.content);
        if (messageResId != -1) {
            content.setText(messageResId);
        }
        // A non-empty string wins over the resource message because it is applied second.
        if (!TextUtils.isEmpty(message)) {
            content.setText(message);
        }
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView exit = (TextView) findViewById(R.id.exit);
        // The listener is called before dismiss on both buttons.
        cancel.setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        exit.setOnClickListener(v -> {
            listener.onConfirm(data);
            dismiss();
        });
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public interface ExitListener {
        void onConfirm(Object data);

        void onCancel();
    }
}
