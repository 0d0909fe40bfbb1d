/*
 * Home screen with two choices: each button opens the same gallery screen, TestActivity, and
 * passes the choice along as the "home_option" extra.
 */
package com.example.dslrcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.dslrcamera.R;
import com.yalantis.ucrop.network.AdsClass;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public static AdsClass adsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        findViewById(R.id.btnBlur).setOnClickListener(this);
        findViewById(R.id.btnShapeBlur).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(HomeActivity.this, TestActivity.class);
        // Any view other than btnBlur, btnShapeBlur included, sends "shape_blur"; after the crop,
        // the gallery sends "blur" to MainActivity and every other value to ShapeBlurActivity.
        intent.putExtra("home_option", view.getId() == R.id.btnBlur ? "blur" : "shape_blur");
        startActivity(intent);
    }
}
