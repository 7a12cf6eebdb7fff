/*
 * Tells the user that a digital ID was issued to the current account's email address. When
 * Continue is pressed and WFAccountProxy.loggedFromStart is set, it opens HomeActivity and waits
 * for its result. Otherwise it returns RESULT_OK to its caller right away. In both paths the
 * caller finally receives RESULT_OK.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;

public class DigitalIDCreationNotificationActivity extends ActivityBase {
    private final int REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.digital_id_creation_notice);
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WFAccountProxy.loggedFromStart) {
                    Intent intent = new Intent(DigitalIDCreationNotificationActivity.this, HomeActivity.class);
                    // SINGLE_TOP reuses a HomeActivity that is already at the top of the task
                    // instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        TextView tvIssuer = (TextView) findViewById(R.id.tv_issuer);
        // Requires a current user to be present in WFAccountProxy when this screen is created.
        String issuer = getString(R.string.label_digital_id_issued_to) + " " + WFAccountProxy.getInstance().getCurrentUser().email;
        tvIssuer.setText(issuer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Home's resultCode and data are ignored, so any return from Home is reported upward as
        // success.
        if (requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
