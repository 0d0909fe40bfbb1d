/*
 * Shows the camera layout; the gallery's camera button opens this screen once storage read access
 * is granted.
 */
package com.example.dslrcamera.activity;

import android.os.Bundle;

import com.example.dslrcamera.R;

public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
    }
}
