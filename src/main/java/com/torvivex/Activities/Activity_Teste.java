/*
 * Inflates a fixed layout as the whole screen and has no behaviour of its own.
 */
package com.torvivex.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvivex.R;

public class Activity_Teste extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_teste);
    }
}
