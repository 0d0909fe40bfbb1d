/*
 * The start: Robolectric hosts Android here. This class only brings up the manifest's launcher,
 * with the media stand-in serving the pictures of the folder -Dpictures names, and prints the
 * words of the buttons on its screen.
 */
package com.example.dslrcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The provider is registered first so that any query made while the launcher starts
        // reaches this folder; with no -Dpictures property, the working directory is served.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").folder = new File(System.getProperty("pictures", "."));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than being named here,
        // so changing the launcher needs no change to this class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        print(Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView());
    }

    /**
     * Depth-first walk: a Button is printed and not searched further, any other group is searched
     * child by child, and all other views are skipped.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
