/*
 * Opens the predefined-icon screen from home and moves the selection from icon 0 to icon 3. It
 * then picks an app in the picker dialog and sends the shortcut. The icon must equal predefined_4
 * scaled to the launcher size, and the launch intent must target the picked app's launcher
 * activity. Item 3 maps to predefined_4 because the list is zero-based and the drawable names
 * start at 1.
 */
package com.garreza.icon.shortcutapp;

import static com.garreza.icon.shortcutapp.TestSupport.idle;
import static com.garreza.icon.shortcutapp.TestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.icon.shortcutapp.activities.MainActivity;
import com.garreza.icon.shortcutapp.activities.PredefinedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PredefinedActivityTest {

    PredefinedActivity screen;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openFromHome() {
        TestSupport.installApps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = TestSupport.open(main, R.id.predefined_button, PredefinedActivity.class);
    }

    @After
    public void tearDown() {
        TestSupport.destroyImageLoader();
    }

    @Test
    public void pickedIconBecomesShortcutOfPickedApp() throws Exception {
        RecyclerView icons = (RecyclerView) screen.findViewById(R.id.predefined_recycler);
        // Icon 0 is selected on arrival. After a click on item 3, only item 3 may carry the
        // marker.
        assertEquals(View.VISIBLE, item(icons, 0).findViewById(R.id.icon_item_select).getVisibility());
        item(icons, 3).performClick();
        idle();
        assertEquals(View.GONE, item(icons, 0).findViewById(R.id.icon_item_select).getVisibility());
        assertEquals(View.VISIBLE, item(icons, 3).findViewById(R.id.icon_item_select).getVisibility());

        // The picker lists only launchable apps that are not system apps; OK alone takes row 0.
        RecyclerView rows = (RecyclerView) TestSupport.pickApp(screen, -1).findViewById(R.id.app_list_recycler);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) item(rows, i).findViewById(R.id.app_item_label)).getText().toString());
        }
        assertTrue(labels.contains("Notes"));
        assertTrue(labels.contains("Camera"));
        // Settings and Sync Service must be left out of the list.
        assertTrue(!labels.contains("Settings") && !labels.contains("Sync Service"));
        EditText name = (EditText) screen.findViewById(R.id.app_name_edit);
        // Row 0's label fills the name field, and the set button shows once an app is chosen.
        assertEquals(labels.get(0), name.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_set_btn).getVisibility());

        Intent shortcut = TestSupport.sendShortcut(screen, "My shortcut");
        int iconSize = TestSupport.launcherIconSize();
        Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The expected icon is predefined_4 scaled to the square launcher size with filtering off;
        // sameAs then requires every pixel to match.
        Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.predefined_4), iconSize, iconSize, false);
        assertTrue(expected.sameAs(icon));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        PackageManager pm = app.getPackageManager();
        // The target package's label must be row 0's label, and its component must equal the one
        // in the package manager's launch intent for that package.
        assertEquals(labels.get(0), pm.getApplicationLabel(pm.getApplicationInfo(launch.getComponent().getPackageName(), 0)).toString());
        assertEquals(pm.getLaunchIntentForPackage(launch.getComponent().getPackageName()).getComponent(), launch.getComponent());
    }
}
