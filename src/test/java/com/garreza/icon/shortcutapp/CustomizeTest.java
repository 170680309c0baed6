/*
 * Walks the customize flow from the home screen through the background, frame, sticker and glow
 * screens, then the shape screen and the preview. On each screen a tap must store a new layer
 * bitmap in the shared ImageStorage singleton, save the tapped position in preferences, move the
 * highlight and show that same bitmap in the preview. Layer widths tell which art a layer holds:
 * 192 for shape 0, 216 once shape 3 is chosen and 256 for the empty layer. choose bundles the
 * per-screen checks, and assertHighlighted requires exactly one visible selector per grid.
 */
package com.garreza.icon.shortcutapp;

import static com.garreza.icon.shortcutapp.TestSupport.idle;
import static com.garreza.icon.shortcutapp.TestSupport.item;
import static com.garreza.icon.shortcutapp.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garreza.icon.shortcutapp.activities.BackgroundActivity;
import com.garreza.icon.shortcutapp.activities.FrameActivity;
import com.garreza.icon.shortcutapp.activities.GlowActivity;
import com.garreza.icon.shortcutapp.activities.MainActivity;
import com.garreza.icon.shortcutapp.activities.PreviewActivity;
import com.garreza.icon.shortcutapp.activities.ShapeActivity;
import com.garreza.icon.shortcutapp.activities.StickerActivity;
import com.garreza.icon.shortcutapp.customComponents.ImageStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CustomizeTest {

    /** Widths of the placeholder art: shape 0 and its frame mask, shape 3, and the empty layer. */
    private static final int SHAPE_0 = 192, SHAPE_3 = 216, EMPTY = 256;

    Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the app saves choices to; it is read back to check each tapped
     * position.
     */
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * ImageStorage is one instance for the process, so the layers set on one screen are what the
     * next screens and the preview read.
     */
    ImageStorage storage = ImageStorage.getInstance();

    @After
    public void tearDown() {
        TestSupport.destroyImageLoader();
    }

    @Test
    public void layersShapeAndPreviewMakeAShortcut() {
        TestSupport.installApps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        BackgroundActivity background = TestSupport.open(main, R.id.customize_button, BackgroundActivity.class);
        // Background arrives on position 0 with shape 0, so tapping item 3 gives a bitmap cut to
        // the shape-0 width of 192.
        choose(background, R.id.background_recycler, R.string.SELECTED_BG_KEY, 0, R.id.preview_background, storage::getImageBg, 3, SHAPE_0);
        FrameActivity frame = TestSupport.open(background, R.id.next_button, FrameActivity.class);
        // Frame, sticker and glow arrive on position 1. Tapping item 0 gives the empty 256-wide
        // layer, and the next choose call then expects 0 to be highlighted before tapping a real
        // item.
        choose(frame, R.id.frame_recycler, R.string.SELECTED_FRAME_KEY, 1, R.id.preview_frame, storage::getImageFrame, 0, EMPTY);
        choose(frame, R.id.frame_recycler, R.string.SELECTED_FRAME_KEY, 0, R.id.preview_frame, storage::getImageFrame, 2, SHAPE_0);
        StickerActivity sticker = TestSupport.open(frame, R.id.next_button, StickerActivity.class);
        choose(sticker, R.id.sticker_recycler, R.string.SELECTED_STICKER_KEY, 1, R.id.preview_sticker, storage::getImageSticker, 0, EMPTY);
        choose(sticker, R.id.sticker_recycler, R.string.SELECTED_STICKER_KEY, 0, R.id.preview_sticker, storage::getImageSticker, 5, SHAPE_0);
        GlowActivity glow = TestSupport.open(sticker, R.id.next_button, GlowActivity.class);
        choose(glow, R.id.glow_recycler, R.string.SELECTED_GLOW_KEY, 1, R.id.preview_glow, storage::getImageGlow, 0, EMPTY);
        choose(glow, R.id.glow_recycler, R.string.SELECTED_GLOW_KEY, 0, R.id.preview_glow, storage::getImageGlow, 4, SHAPE_0);

        // A screen opened again highlights the choice made on it.
        BackgroundActivity again = TestSupport.open(main, R.id.customize_button, BackgroundActivity.class);
        // Reopened from home, the background grid must mark position 3, the saved choice, and no
        // other item.
        assertHighlighted((RecyclerView) again.findViewById(R.id.background_recycler), 3);
        FrameActivity frameAgain = TestSupport.open(again, R.id.next_button, FrameActivity.class);
        assertHighlighted((RecyclerView) frameAgain.findViewById(R.id.frame_recycler), 2);
        // Back must finish the frame screen; the layers chosen earlier are still used below.
        frameAgain.findViewById(R.id.back_button).performClick();
        assertTrue(frameAgain.isFinishing());

        // Shape: every layer is cut again to the new shape.
        ShapeActivity shape = TestSupport.open(glow, R.id.next_button, ShapeActivity.class);
        RecyclerView shapes = (RecyclerView) shape.findViewById(R.id.shape_recycler);
        // The shape was never changed in this flow, so shape 0 is marked on arrival.
        assertHighlighted(shapes, 0);
        item(shapes, 3).findViewById(R.id.grid_item_image).performClick();
        idle();
        assertHighlighted(shapes, 3);
        // A new shape recuts all four layers, including the frame set on its own screen, so each
        // one is now 216 wide.
        for (Bitmap layer : new Bitmap[]{storage.getImageBg(), storage.getImageFrame(), storage.getImageSticker(), storage.getImageGlow()}) {
            assertEquals(SHAPE_3, layer.getWidth());
        }
        assertSame(storage.getImageFrame(), shown(shape, R.id.preview_frame));

        // Preview: the stored layers, made into a shortcut for the picked app.
        PreviewActivity preview = TestSupport.open(shape, R.id.next_button, PreviewActivity.class);
        assertSame(storage.getImageBg(), shown(preview, R.id.preview_background));
        assertSame(storage.getImageSticker(), shown(preview, R.id.preview_sticker));
        assertSame(storage.getImageFrame(), shown(preview, R.id.preview_frame));
        assertSame(storage.getImageGlow(), shown(preview, R.id.preview_glow));
        // PreviewActivity hides the shuffle button it inherits from RandomActivity.
        assertEquals(View.GONE, preview.findViewById(R.id.shuffle_button).getVisibility());

        TestSupport.pickApp(preview, 1);
        Intent shortcut = TestSupport.sendShortcut(preview, "Custom");
        Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The icon is sized to the launcher icon size, not to the 216-wide layers.
        assertEquals(TestSupport.launcherIconSize(), icon.getWidth());
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }

    /** On one layer screen: the saved choice is highlighted; a tap stores, highlights and shows the new layer. */
    private void choose(Activity screen, int gridId, int keyId, int saved, int previewId, Supplier<Bitmap> layer, int tapped, int width) {
        RecyclerView grid = (RecyclerView) screen.findViewById(gridId);
        assertHighlighted(grid, saved);
        Bitmap before = layer.get();
        item(grid, tapped).findViewById(R.id.grid_item_image).performClick();
        idle();
        assertNotSame(before, layer.get());
        assertEquals(width, layer.get().getWidth());
        assertEquals(tapped, prefs.getInt(app.getString(keyId), -1));
        assertHighlighted(grid, tapped);
        assertSame(layer.get(), shown(screen, previewId));
    }

    /**
     * Every item except position must have its selector GONE, so both two highlights and none
     * fail. The message names the first item that differs.
     */
    private static void assertHighlighted(RecyclerView grid, int position) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            assertEquals("item " + i, i == position ? View.VISIBLE : View.GONE,
                    item(grid, i).findViewById(R.id.grid_item_selector).getVisibility());
        }
    }
}
