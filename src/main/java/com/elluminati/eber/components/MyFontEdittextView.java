/*
 * AppCompat edit text that adds only the two-argument constructor used for XML inflation and
 * changes no behaviour.
 */
package com.elluminati.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyFontEdittextView extends AppCompatEditText {

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
