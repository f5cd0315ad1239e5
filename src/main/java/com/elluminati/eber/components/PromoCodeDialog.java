/*
 * Asks for a code in a single text field under a title set by the caller, with apply and cancel
 * buttons labelled by the caller and an optional link. The apply button hands the EditText itself
 * to onClickRightButton, which leaves reading, checking and dismissing to the subclass. The cancel
 * button does not dismiss here either. Unlike ConfirmDialog, this dialog keeps the default
 * cancelable setting.
 */
package com.elluminati.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mozserver.taximarcelo.R;

public abstract class PromoCodeDialog extends Dialog {

    private final EditText editText;

    /**
     * isShowTextLink shows a close link at the top; it dismisses the dialog and calls onClickTextLink.
     */
    public PromoCodeDialog(Context context, String title, String rightText, String leftText, String hint,
                           boolean isShowTextLink) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo_code);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        editText = findViewById(R.id.etPromoCode);
        editText.setHint(hint);
        TextView linkText = findViewById(R.id.tvDialogTextLink);
        linkText.setVisibility(isShowTextLink ? View.VISIBLE : View.GONE);
        linkText.setOnClickListener(v -> {
            dismiss();
            onClickTextLink();
        });
        TextView applyButton = findViewById(R.id.btnYes);
        applyButton.setText(rightText);
        // Passes the field rather than its text, so the handler reads the current input itself and
        // can also set an error on the field.
        applyButton.setOnClickListener(v -> onClickRightButton(editText));
        TextView cancelButton = findViewById(R.id.btnNo);
        cancelButton.setText(leftText);
        cancelButton.setOnClickListener(v -> onClickLeftButton());
    }

    /**
     * Takes InputType flags, such as InputType.TYPE_CLASS_NUMBER to show a digit keyboard, and
     * works any time after construction.
     */
    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public abstract void onClickTextLink();

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton(EditText editText);
}
