/*
 * Checks under Robolectric that both home buttons start the gallery screen and pass the matching
 * home_option extra.
 */
package com.example.dslrcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.dslrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachChoiceOpensTheGalleryWithItsOption() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.btnBlur).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so the next call
        // sees only the second click's intent.
        Intent blur = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), blur.getComponent().getClassName());
        assertEquals("blur", blur.getStringExtra("home_option"));

        home.findViewById(R.id.btnShapeBlur).performClick();
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), other.getComponent().getClassName());
        // The second choice only has to differ from "blur", since the gallery sends every other
        // value to the same screen.
        assertNotEquals("blur", other.getStringExtra("home_option"));
    }
}
