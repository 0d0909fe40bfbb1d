/*
 * Stand-in for the crop library's screen: it shows the source picture and a Done button that
 * writes it whole to the destination in the options' format and quality, then hands it back.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity implements View.OnClickListener {

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            picture = null;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(this);
        layout.addView(done);
        ImageView image = new ImageView(this);
        image.setImageBitmap(picture);
        layout.addView(image);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (picture == null) {
                throw new IOException("The source picture could not be read");
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                // Writes the whole source picture, unlike uCrop, which writes only the area inside
                // the crop frame. With no format extra, valueOf throws here, where uCrop falls
                // back to JPEG.
                picture.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.Options.COMPRESSION_FORMAT)),
                        intent.getIntExtra(UCrop.Options.COMPRESSION_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
