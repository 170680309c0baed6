/*
 * Drives ImageStorage directly. After initialize and setShape, refreshShapeImages takes four
 * positions, the first for the background and the second for the frame as the checks show. It cuts
 * the background, sticker and glow to the shape, and the frame to its own frame mask. Positions
 * below 1 give the empty image for the last three slots, while background 0 still gets shape-sized
 * art. The second test checks that a later initialize restores the saved shape and positions.
 */
package com.garreza.icon.shortcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garreza.icon.shortcutapp.customComponents.ImageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageStorageTest {

    Application app = RuntimeEnvironment.getApplication();
    ImageStorage storage = ImageStorage.getInstance();

    @Test
    public void layersTakeTheMaskSizeAndPositionsBelowOneAreEmpty() {
        storage.initialize(app);
        // Shape 4 is set before refreshing, so the shape-sized layers must match shape_4 in both
        // width and height.
        storage.setShape(4);
        storage.refreshShapeImages(2, 3, 1, 5);
        Bitmap shape = BitmapFactory.decodeResource(app.getResources(), R.drawable.shape_4);
        Bitmap frameMask = BitmapFactory.decodeResource(app.getResources(), R.drawable.frame_mask_4);
        for (Bitmap layer : new Bitmap[]{storage.getImageBg(), storage.getImageSticker(), storage.getImageGlow()}) {
            assertEquals(shape.getWidth(), layer.getWidth());
            assertEquals(shape.getHeight(), layer.getHeight());
        }
        // The frame is sized by frame_mask_4, not by the shape.
        assertEquals(frameMask.getWidth(), storage.getImageFrame().getWidth());

        // Background 0 still has the shape width, while 0 and -1 in the other slots give the empty
        // image, matched pixel for pixel by sameAs.
        storage.refreshShapeImages(0, 0, -1, 0);
        Bitmap empty = BitmapFactory.decodeResource(app.getResources(), R.drawable.image_empty);
        assertEquals(shape.getWidth(), storage.getImageBg().getWidth());
        assertTrue(empty.sameAs(storage.getImageFrame()));
        assertTrue(empty.sameAs(storage.getImageSticker()));
        assertTrue(empty.sameAs(storage.getImageGlow()));
    }

    @Test
    public void choicesAreRestoredOnTheNextStart() {
        storage.initialize(app);
        storage.setShape(5);
        storage.refreshShapeImages(4, 0, 2, 3);

        // A second initialize must leave the saved shape 5 and positions in force: background 4 is
        // saved, frame 0 is empty and sticker 2 is shape-sized.
        storage.initialize(app);
        assertEquals(4, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.SELECTED_BG_KEY), -1));
        int shapeWidth = BitmapFactory.decodeResource(app.getResources(), R.drawable.shape_5).getWidth();
        assertEquals(shapeWidth, storage.getShape().getWidth());
        assertEquals(shapeWidth, storage.getImageBg().getWidth());
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.image_empty).sameAs(storage.getImageFrame()));
        assertEquals(shapeWidth, storage.getImageSticker().getWidth());
    }
}
