/*
 * AppCompat text view that adds only the two-argument constructor used for XML inflation and
 * changes no behaviour.
 */
package com.elluminati.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyFontTextView extends AppCompatTextView {

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
