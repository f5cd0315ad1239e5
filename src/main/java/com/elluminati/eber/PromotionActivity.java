/*
 * Uses the same titled layout as the payments screen and differs only in the toolbar title, set
 * from the promotions string; the navigation icon finishes the activity.
 */
package com.elluminati.eber;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mozserver.taximarcelo.R;

public class PromotionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
        Toolbar toolbar = findViewById(R.id.toolbarTitled);
        toolbar.setTitle(R.string.text_promotions);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
