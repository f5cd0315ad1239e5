/*
 * Takes the typed destination, trims it and passes it to DestinationPickerDialog.resolveAddress.
 * When that calls back with an address and coordinates, the shared AddressUtils instance gets the
 * coordinates, the full address and a shortened address, and the activity closes with result code
 * 1. The caller reads the destination from AddressUtils; the result carries no Intent data.
 */
package com.elluminati.eber;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elluminati.eber.components.DestinationPickerDialog;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.mozserver.taximarcelo.R;

import utils.AppUtils;

/**
 * The user types a destination; once geocoded it is set in AddressUtils and the result code is 1.
 */
public class DestinationSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_selection);
        Toolbar toolbar = findViewById(R.id.toolbarTitled);
        toolbar.setTitle(R.string.text_destination);
        toolbar.setNavigationOnClickListener(v -> finish());
        final EditText destinationEdit = findViewById(R.id.etDestinationAddress);
        findViewById(R.id.btnYes).setOnClickListener(v -> DestinationPickerDialog.resolveAddress(this,
                destinationEdit.getText().toString().trim(), (address, latLng) -> {
                    AddressUtils addressUtils = AddressUtils.getInstance();
                    addressUtils.setDestinationLatLng(latLng);
                    addressUtils.setDestinationAddress(address);
                    addressUtils.setTrimmedDestinationAddress(AppUtils.trimString(address));
                    // 1 is the only result this activity sets; leaving through the toolbar or back
                    // keeps the default cancelled result.
                    setResult(1);
                    finish();
                }));
    }
}
