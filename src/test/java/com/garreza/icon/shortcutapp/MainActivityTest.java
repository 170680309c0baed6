/*
 * Checks the home screen from start to finish. Starting it resets every saved choice to background
 * 0, frame, glow and sticker 1 and shape 0, and ImageStorage is built from those values. A loading
 * overlay then hides on a countdown that does not advance while the screen is paused. Each home
 * button opens its own screen, and back finishes the activity.
 */
package com.garreza.icon.shortcutapp;

import static com.garreza.icon.shortcutapp.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garreza.icon.shortcutapp.activities.BackgroundActivity;
import com.garreza.icon.shortcutapp.activities.MainActivity;
import com.garreza.icon.shortcutapp.activities.PredefinedActivity;
import com.garreza.icon.shortcutapp.activities.RandomActivity;
import com.garreza.icon.shortcutapp.customComponents.ImageStorage;
import com.garreza.icon.shortcutapp.promotion.PromoWall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestSupport.destroyImageLoader();
    }

    @Test
    public void homeScreenResetsChoicesShowsLoadingThenOpensEachScreen() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Non-default choices are seeded first so that the reset shows. commit writes them
        // synchronously, before the activity is built.
        prefs.edit().putInt(app.getString(R.string.SELECTED_BG_KEY), 4).putInt(app.getString(R.string.SELECTED_FRAME_KEY), 0)
                .putInt(app.getString(R.string.SELECTED_GLOW_KEY), 3).putInt(app.getString(R.string.SELECTED_STICKER_KEY), 5)
                .putInt(app.getString(R.string.SELECTED_SHAPE_KEY), 2).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertEquals(0, prefs.getInt(app.getString(R.string.SELECTED_BG_KEY), -1));
        assertEquals(1, prefs.getInt(app.getString(R.string.SELECTED_FRAME_KEY), -1));
        assertEquals(1, prefs.getInt(app.getString(R.string.SELECTED_GLOW_KEY), -1));
        assertEquals(1, prefs.getInt(app.getString(R.string.SELECTED_STICKER_KEY), -1));
        assertEquals(0, prefs.getInt(app.getString(R.string.SELECTED_SHAPE_KEY), -1));
        // ImageStorage starts from the reset choices: shape 0 and a cropped frame 1.
        assertEquals(192, ImageStorage.getInstance().getShape().getWidth());
        assertEquals(192, ImageStorage.getInstance().getImageFrame().getWidth());

        View overlay = main.findViewById(R.id.loading_holder);
        View spinner = main.findViewById(R.id.avi);
        // The countdown stands still while the screen is paused.
        controller.pause();
        // If these ten paused seconds counted, the overlay would already be gone when checked
        // after resume.
        idleFor(10000);
        controller.resume();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Counting from resume, the overlay is still up at 2900 ms, the spinner is gone by 3100 ms
        // and the overlay by 3700 ms. So the spinner hides first and the overlay some time later.
        idleFor(2900);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, spinner.getVisibility());
        idleFor(600);
        assertEquals(View.GONE, overlay.getVisibility());

        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_more_apps).getVisibility());
        TestSupport.installApps();
        TestSupport.open(main, R.id.predefined_button, PredefinedActivity.class);
        TestSupport.open(main, R.id.customize_button, BackgroundActivity.class);
        TestSupport.open(main, R.id.random_button, RandomActivity.class);
        main.findViewById(R.id.btn_more_apps).performClick();
        // Only the started intent is checked; the wall itself is not built here.
        assertEquals(PromoWall.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        // Back on the home screen finishes it.
        assertTrue(main.isFinishing());
    }
}
