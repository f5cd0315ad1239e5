/*
 * Single-button message dialog that cannot be cancelled by a back press or an outside touch. OK
 * calls the subclass's onOkClick, and nothing here dismisses the dialog, so that handler decides
 * when it closes. setMessage replaces the text while the dialog is shown.
 */
package com.elluminati.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mozserver.taximarcelo.R;

public abstract class MessageDialog extends Dialog {

    private final TextView messageText;

    public MessageDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageText = findViewById(R.id.tvDialogMessage);
        messageText.setText(message);
        findViewById(R.id.btnOk).setOnClickListener(v -> onOkClick());
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onOkClick();
}
