/*
 * Shows one picture, read from the file path inside the "ImageUri" extra that the gallery sends
 * after a crop.
 */
package com.example.dslrcamera.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.dslrcamera.R;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        ImageView image = (ImageView) findViewById(R.id.image);
        // The extra is a URI string, so its path is taken before decoding; decodeFile gives null
        // for an unreadable file, which leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(getIntent().getStringExtra("ImageUri")).getPath()));
    }
}
