/*
 * Runs PromoWall against a local promo server started on a free port for each test, reached
 * through the JVM's https proxy properties and the server's SSL socket factory. The first test
 * waits for the images and compares titles and centre pixels with the served files. It follows
 * market links and checks the toast shown when nothing handles one. The second stops the server
 * first and expects the empty text. The third holds the AsyncTask work, recreates the wall during
 * loading and checks the old dialog and the new screen.
 */
package com.garreza.icon.shortcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.icon.shortcutapp.activities.MainActivity;
import com.garreza.icon.shortcutapp.promotion.PromoWall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    private static final String ICONS = "stubs/promo-server/content/app_promotions/icons/";

    PromoServer server;

    @Before
    public void startPromoServer() throws Exception {
        // Port 0 lets the server take any free port, and port() reports the one it chose.
        server = PromoServer.start(0, Paths.get("stubs", "promo-server"));
        // The app keeps the promo server's address; the JVM's proxy setting carries it here.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // New HttpsURLConnection instances use the server's SSL context, so the app's HTTPS calls
        // can complete against it.
        HttpsURLConnection.setDefaultSSLSocketFactory(PromoServer.sslContext().getSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clearing the proxy keeps later tests in the same JVM from sending HTTPS traffic to a
        // server that has stopped.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        TestSupport.destroyImageLoader();
    }

    @Test
    public void wallListsOtherAppsAndOpensTheirMarketLinks() throws Exception {
        PromoWall wall = openWall();
        RecyclerView list = (RecyclerView) wall.findViewById(R.id.promo_recycler);
        ImageView graphic = (ImageView) wall.findViewById(R.id.one_app_promo_feature);
        // Waiting for the feature image first gives the download time to fill the list before the
        // rows are counted.
        waitForImage(graphic);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"Photo Frames", "Color Wallpapers", "Sticker Notes"};
        String[] icons = {"photo_frames", "color_wallpapers", "sticker_notes"};
        for (int i = 0; i < titles.length; i++) {
            View row = TestSupport.item(list, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.latestAppTitle)).getText().toString());
            // Only the centre pixel is compared, so the check still holds if the loader scales the
            // served image.
            assertCentreColour(ICONS + icons[i] + ".png", waitForImage((ImageView) row.findViewById(R.id.latestAppIcon)));
        }
        assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
        assertEquals("Puzzle Garden", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());
        assertCentreColour(ICONS + "puzzle_garden_promo.png", graphic.getDrawable());

        TestSupport.item(list, 1).performClick();
        Intent market = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Row 1 is Color Wallpapers, so its market link carries that app's id.
        assertEquals("market://details?id=com.example.colorwallpapers", market.getDataString());
        wall.findViewById(R.id.one_app_button).performClick();
        assertEquals("market://details?id=com.example.puzzlegarden", shadowOf(wall).getNextStartedActivity().getDataString());

        // Where nothing handles the link, a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.item(list, 0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Play Store"));

        wall.findViewById(R.id.promo_back_button).performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void serverDownShowsEmptyText() throws Exception {
        // With the server stopped before the wall opens, every request fails.
        server.stop();
        PromoWall wall = openWall();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.promo_app).getVisibility());
    }

    @Test
    public void rotatingWhileLoadingClosesTheOldDialogAndLoadsTheNewScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_more_apps).performClick();
        // The list downloads only when the test runs the held background work.
        List<Runnable> loads = new ArrayList<>();
        // Each AsyncTask body is queued instead of run, so the load is still pending when the wall
        // is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<PromoWall> wall = Robolectric.buildActivity(PromoWall.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        PromoWall before = wall.get();

        wall.recreate();
        // recreate must dismiss the first instance's loading dialog rather than leave it showing.
        assertFalse(loading.isShowing());
        // Running the held work after recreate delivers the result. The old instance's feature
        // panel stays hidden, and the new instance gets the three rows with no dialog showing.
        loads.forEach(Runnable::run);
        TestSupport.idle();
        assertEquals(View.GONE, before.findViewById(R.id.promo_app).getVisibility());
        assertEquals(3, ((RecyclerView) wall.get().findViewById(R.id.promo_recycler)).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static PromoWall openWall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return TestSupport.open(main, R.id.btn_more_apps, PromoWall.class);
    }

    /** The image loader decodes on its own threads and posts the result to the main looper. */
    private static Drawable waitForImage(ImageView view) throws InterruptedException {
        Bitmap loading = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.loading);
        for (int i = 0; i < 200 && (view.getDrawable() == null
                || ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == loading.getWidth()); i++) {
            Thread.sleep(25);
            TestSupport.idle();
        }
        return view.getDrawable();
    }

    private static void assertCentreColour(String servedFile, Drawable shown) {
        // The path is relative to the working directory, the same tree the server was started on.
        Bitmap expected = BitmapFactory.decodeFile(servedFile);
        Bitmap actual = ((BitmapDrawable) shown).getBitmap();
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                actual.getPixel(actual.getWidth() / 2, actual.getHeight() / 2));
    }
}
