/*
 * Test helpers that set up Robolectric's fake device and drive the app's screens. installApps
 * registers packages with the shadow package manager, and open, pickApp and sendShortcut click
 * views and then check what those clicks started, showed or broadcast. The main looper is paused,
 * so posted work runs only when idle or idleFor is called, and the helpers call idle after each
 * click. sendShortcut reads the application's whole list of broadcasts, so it must come before any
 * other broadcast in a test. The image loader is a process-wide singleton, and destroyImageLoader
 * tears it down between tests.
 */
package com.garreza.icon.shortcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Steps the tests share: the phone's apps, the main looper, screens opened from screens. */
public final class TestSupport {

    /** Two launchable apps, a system app and an app with no launcher entry. */
    public static void installApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, "com.example.notes", "Notes", 0, true);
        install(pm, "com.example.camera", "Camera", 0, true);
        // FLAG_SYSTEM marks Settings as a system app, but it still gets a launcher entry.
        install(pm, "com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, true);
        // Sync Service gets no main activity, so a MAIN/LAUNCHER query matches three of the four
        // packages.
        install(pm, "com.example.service", "Sync Service", 0, false);
    }

    /**
     * nonLocalizedLabel gives the label without any resources. A launchable app gets an activity
     * named name plus ".Main", such as com.example.notes.Main, with a MAIN/LAUNCHER filter.
     */
    private static void install(ShadowPackageManager pm, String name, String label, int flags, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    public static void idle() {
        // Runs each task already due on the paused main looper, while delayed tasks keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward and runs the tasks that fall due. For example,
        // idleFor(500) runs a post delayed 300 ms but not one delayed 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the view, checks that it starts the given screen and brings that screen up. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Pops the intent that the click started, and its component decides which screen is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A screen's background work runs at once; what it posts back waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Building with the started intent lets the screen read its extras, and setup() takes it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    public static View item(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so an off-screen
        // position gives null here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Select app, then the picker's rows as a user would see them; OK after tapping row. */
    public static Dialog pickApp(Activity screen, int row) {
        screen.findViewById(R.id.select_app_btn).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // A negative row taps nothing, so OK is pressed with no selection.
        if (row >= 0) {
            item((RecyclerView) picker.findViewById(R.id.app_list_recycler), row).performClick();
        }
        picker.findViewById(R.id.app_list_ok).performClick();
        idle();
        return picker;
    }

    /**
     * Set with an all-space name shows empty_name and sends nothing; Set with the given name sends
     * exactly one launcher broadcast carrying it, which is returned.
     */
    public static Intent sendShortcut(Activity screen, String name) {
        Application app = RuntimeEnvironment.getApplication();
        EditText field = (EditText) screen.findViewById(R.id.app_name_edit);
        // Only spaces, so the name is blank, and the check that broadcasts are empty covers the
        // whole test so far.
        field.setText("   ");
        screen.findViewById(R.id.app_set_btn).performClick();
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        field.setText(name);
        screen.findViewById(R.id.app_set_btn).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast counts every broadcast in the test, the blank attempt included.
        assertEquals(1, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals(name, sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        return sent.get(0);
    }

    public static int launcherIconSize() {
        // The width in pixels of the launcher icon, decoded at the test's screen density.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.mipmap.ic_launcher).getWidth();
    }

    public static Bitmap shown(Activity screen, int imageId) {
        // Each cast assumes the view is an ImageView holding a BitmapDrawable, and anything else
        // throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(imageId)).getDrawable()).getBitmap();
    }

    public static void destroyImageLoader() {
        // The isInited guard lets tests that never set up the loader call this too.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TestSupport() {
    }
}
