/*
 * Displays a single screen built only from its layout resource, with no state or input handling
 * beyond the defaults.
 */
package com.torvivex.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvivex.R;

public class SobreActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_sobre);
    }



}
