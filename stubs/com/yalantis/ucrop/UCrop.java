/*
 * Stand-in for the crop library (com.yalantis.ucrop), which no registry here serves: only the
 * members that TestActivity calls. It opens UCropActivity, this folder's plain crop screen.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The crop frame starts at the source's own aspect ratio, the only one this screen has. */
    public UCrop useSourceImageAspectRatio() {
        // Nothing is stored in the extras, unlike uCrop, which puts a zero aspect ratio there for
        // its crop screen to read.
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        static final String COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
        static final String COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

        final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(COMPRESSION_QUALITY, quality);
        }

        public void setHideBottomControls(boolean hide) {
            extras.putBoolean("com.yalantis.ucrop.HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            extras.putBoolean("com.yalantis.ucrop.FreeStyleCrop", enabled);
        }

        public void setBrightnessEnabled(boolean enabled) {
            extras.putBoolean("com.yalantis.ucrop.Brightness", enabled);
        }

        public void setContrastEnabled(boolean enabled) {
            extras.putBoolean("com.yalantis.ucrop.Contrast", enabled);
        }

        public void setSaturationEnabled(boolean enabled) {
            extras.putBoolean("com.yalantis.ucrop.Saturation", enabled);
        }

        public void setSharpnessEnabled(boolean enabled) {
            extras.putBoolean("com.yalantis.ucrop.Sharpness", enabled);
        }
    }
}
