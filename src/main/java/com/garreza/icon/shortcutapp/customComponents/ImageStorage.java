package com.garreza.icon.shortcutapp.customComponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.garreza.icon.shortcutapp.R;

/**
 * Image Storage used for shared between Activities or Fragments accross the application.
 * Implemented as a singleton class
 */
public class ImageStorage {

    /**
     * These bitmaps are already cropped to the current shape or frame mask, so shape and frameMask
     * must be set before any setter runs.
     */
    private Bitmap shape, imageBg, imageSticker, imageFrame, imageGlow;
    private Bitmap frameMask;

    static Context context;
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;

    private static ImageStorage ourInstance = new ImageStorage();

    public static ImageStorage getInstance() {
        return ourInstance;
    }

    /**
     * Must run before any setter, because the setters use context and spfEditor. Shape and frame
     * mask are decoded first because the background, frame, sticker and glow are cropped against
     * them. Saved choices default to shape 0 and background 0, and to frame, sticker and glow 1.
     */
    public void initialize(Context ctx) {
        context = ctx;

        /* setup shared preferences */
        spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // One editor is kept and reused for every commit.
        spfEditor = spf.edit();

        /* decode shape image to buffer */
        shape = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("shape_" + spf.getInt(context.getString(R.string.SELECTED_SHAPE_KEY), 0), "drawable", context.getPackageName()));

        /* decode frame mask to buffer */
        frameMask = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("frame_mask_" + spf.getInt(context.getString(R.string.SELECTED_SHAPE_KEY), 0), "drawable", context.getPackageName()));

        // The background is always cropped and has no empty case, unlike the three layers below.
        setImageBg(spf.getInt(context.getString(R.string.SELECTED_BG_KEY), 0));
        /* set standard value for frame as 1 not empty */
        setImageFrame(spf.getInt(context.getString(R.string.SELECTED_FRAME_KEY), 1));
        /* set standard value for sticker as 1 not empty */
        setImageSticker(spf.getInt(context.getString(R.string.SELECTED_STICKER_KEY), 1));
        /* set standard vlaue for glow as 1 not empty */
        setImageGlow(spf.getInt(context.getString(R.string.SELECTED_GLOW_KEY), 1));
    }

    private ImageStorage() {
    }



    /**
     * Main method use to cropped the shape of another bitmap used as source based on
     * shape pre-set
     *
     * @param bitmap source bitmap to cropped
     * @return cropped image following the shape
     */
    private Bitmap cropImageShape(Bitmap bitmap) {
        // The result is sized to shape. The source is drawn at the origin, then DST_IN keeps
        // source pixels only where shape is opaque, scaled by the shape's alpha. Source pixels
        // beyond the shape's bounds are dropped, and a smaller source leaves the rest transparent.
        Bitmap result = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(result);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        c.drawBitmap(bitmap, 0, 0, null);
        c.drawBitmap(shape, 0, 0, p);
        p.setXfermode(null);

        return result;
    }

    /**
     * Method to cropped frame bitmap
     *
     * @param bitmap source bitmap to cropped
     * @return cropped image following the shape
     */
    private Bitmap cropFrameShape(Bitmap bitmap) {
        // Same crop, but against frameMask, so frames follow the mask that belongs to the chosen
        // shape.
        Bitmap result = Bitmap.createBitmap(frameMask.getWidth(), frameMask.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(result);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        c.drawBitmap(bitmap, 0, 0, null);
        c.drawBitmap(frameMask, 0, 0, p);
        p.setXfermode(null);

        return result;
    }

    public Bitmap getImageBg() {
        return imageBg;
    }

    public void setImageBg(int bgPosition) {
        /* set and decode selected background from drawable with position */
        this.imageBg = cropImageShape(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("background_" + bgPosition, "drawable", context.getPackageName())));
        // Each setter saves the choice with commit, which writes synchronously, so initialize
        // restores it on the next start.
        spfEditor.putInt(context.getString(R.string.SELECTED_BG_KEY), bgPosition);
        spfEditor.commit();
    }

    public Bitmap getImageSticker() {
        return imageSticker;
    }

    public void setImageSticker(int stickerPosition) {
        // Zero or a negative value selects the uncropped image_empty placeholder. Position N loads
        // sticker_N.
        if (stickerPosition > 0) {
            this.imageSticker = cropImageShape(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("sticker_" + stickerPosition, "drawable", context.getPackageName())));
        } else {
            this.imageSticker = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);
        }

        spfEditor.putInt(context.getString(R.string.SELECTED_STICKER_KEY), stickerPosition);
        spfEditor.commit();
    }

    public Bitmap getImageFrame() {
        return imageFrame;
    }

    public void setImageFrame(int framePosition) {
        if (framePosition > 0) {
            this.imageFrame = cropFrameShape(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("frame_" + framePosition, "drawable", context.getPackageName())));
        } else {
            this.imageFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);
        }

        spfEditor.putInt(context.getString(R.string.SELECTED_FRAME_KEY), framePosition);
        spfEditor.commit();
    }

    public Bitmap getImageGlow() {
        return imageGlow;
    }

    public void setImageGlow(int glowPosition) {
        if (glowPosition > 0) {
            this.imageGlow = cropImageShape(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("glow_" + glowPosition, "drawable", context.getPackageName())));
        } else {
            this.imageGlow = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_empty);
        }

        spfEditor.putInt(context.getString(R.string.SELECTED_GLOW_KEY), glowPosition);
        spfEditor.commit();
    }

    public Bitmap getFrameMask() {
        return frameMask;
    }

    public Bitmap getShape() {
        return shape;
    }

    /**
     * Replaces only shape and frameMask. Bitmaps cropped earlier keep their old outline until
     * refreshShapeImages runs.
     */
    public void setShape(int shapePosition) {
        this.shape = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("shape_" + shapePosition, "drawable", context.getPackageName()));
        this.frameMask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("frame_mask_" + shapePosition, "drawable", context.getPackageName()));
        spfEditor.putInt(context.getString(R.string.SELECTED_SHAPE_KEY), shapePosition);
        spfEditor.commit();
    }

    /**
     * Method to refresh shape images based on shape position
     *
     * @param bgPos     background position
     * @param framePos  frame position
     * @param stickPos  sticker position
     * @param glowPos   glow position
     */
    public void refreshShapeImages(int bgPos, int framePos, int stickPos, int glowPos) {
        // Re-decodes all four layers, crops them against the current shape and frame mask, and
        // saves each position.
        setImageBg(bgPos);
        setImageFrame(framePos);
        setImageSticker(stickPos);
        setImageGlow(glowPos);
    }
}
