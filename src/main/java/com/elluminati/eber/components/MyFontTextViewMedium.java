/*
 * AppCompat text view that adds only the two-argument constructor used for XML inflation and
 * overrides no behaviour of its parent.
 */
package com.elluminati.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyFontTextViewMedium extends AppCompatTextView {

    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
