/*
 * Two-button confirmation dialog that subclasses complete by implementing the left and right click
 * handlers, while the constructor fills the title, message and button labels from its arguments.
 * It cannot be closed by a back press or an outside touch, and no click here dismisses it, so the
 * subclass handlers must call dismiss themselves. After construction only the message can change,
 * through updateMessage; the title and labels keep their constructor text.
 */
package com.elluminati.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mozserver.taximarcelo.R;

public abstract class ConfirmDialog extends Dialog {

    private final TextView messageText;

    public ConfirmDialog(Context context, String title, String message, String rightText, String leftText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        messageText = findViewById(R.id.tvDialogMessage);
        messageText.setText(message);
        TextView yesButton = findViewById(R.id.btnYes);
        yesButton.setText(rightText);
        yesButton.setOnClickListener(v -> onClickRightButton());
        TextView noButton = findViewById(R.id.btnNo);
        noButton.setText(leftText);
        noButton.setOnClickListener(v -> onClickLeftButton());
        setCancelable(false);
    }

    public void updateMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton();
}
