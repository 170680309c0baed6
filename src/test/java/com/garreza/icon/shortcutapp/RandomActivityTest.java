/*
 * Opens the random screen from home and checks that shuffling replaces all four layer bitmaps. It
 * then picks app row 1, and the name field must take that row's label. Reopening the picker must
 * keep row 1 marked with btn_sel and leave the name unchanged. The shortcut sent at the end must
 * have an icon of the launcher size.
 */
package com.garreza.icon.shortcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.icon.shortcutapp.activities.MainActivity;
import com.garreza.icon.shortcutapp.activities.RandomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class RandomActivityTest {

    /**
     * The preview views in a fixed order, so the arrays from two layers calls line up index by
     * index.
     */
    private static final int[] LAYERS = {R.id.preview_background, R.id.preview_sticker, R.id.preview_frame, R.id.preview_glow};

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.destroyImageLoader();
    }

    @Test
    public void shuffledIconBecomesShortcutOfPickedApp() {
        TestSupport.installApps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RandomActivity screen = TestSupport.open(main, R.id.random_button, RandomActivity.class);

        Bitmap[] first = layers(screen);
        screen.findViewById(R.id.shuffle_button).performClick();
        Bitmap[] second = layers(screen);
        for (int i = 0; i < LAYERS.length; i++) {
            assertNotNull(first[i]);
            // Identity is compared, not pixels, so a shuffle that happens to draw equal art still
            // passes as long as new bitmaps are shown.
            assertNotSame(first[i], second[i]);
        }

        // The picker opens again on the row picked before.
        Dialog picker = TestSupport.pickApp(screen, 1);
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.app_list_recycler);
        String label = ((TextView) TestSupport.item(rows, 1).findViewById(R.id.app_item_label)).getText().toString();
        EditText name = (EditText) screen.findViewById(R.id.app_name_edit);
        assertEquals(label, name.getText().toString());
        // The second pickApp call, with -1, must keep row 1 marked and the name unchanged.
        rows = (RecyclerView) TestSupport.pickApp(screen, -1).findViewById(R.id.app_list_recycler);
        // Constant states are compared because each getDrawable call returns a new Drawable
        // object; matching states show the row uses btn_sel.
        assertSame(app.getDrawable(R.drawable.btn_sel).getConstantState(), TestSupport.item(rows, 1).getBackground().getConstantState());
        assertEquals(label, name.getText().toString());

        Bitmap icon = TestSupport.sendShortcut(screen, "Lucky").getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The icon is sized for the launcher, whatever size the random layers have.
        assertEquals(TestSupport.launcherIconSize(), icon.getWidth());
    }

    private static Bitmap[] layers(RandomActivity screen) {
        Bitmap[] shown = new Bitmap[LAYERS.length];
        for (int i = 0; i < LAYERS.length; i++) {
            shown[i] = TestSupport.shown(screen, LAYERS[i]);
        }
        return shown;
    }
}
