package com.garreza.icon.shortcutapp.activities;

import android.os.Bundle;
import android.view.View;

import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.customComponents.ImageStorage;

/**
 * Last screen of the editor flow. It shows the icon built from ImageStorage's layers and, like
 * RandomActivity, installs it as a launcher shortcut for an app the user picks.
 */
public class PreviewActivity extends RandomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.preview_title);
        // The layers come from the editor screens, so there is nothing to shuffle.
        randomBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the layers chosen on the editor screens where RandomActivity draws random ones.
     */
    @Override
    protected void randomizeImages() {
        previewBackground.setImageBitmap(ImageStorage.getInstance().getImageBg());
        previewSticker.setImageBitmap(ImageStorage.getInstance().getImageSticker());
        previewFrame.setImageBitmap(ImageStorage.getInstance().getImageFrame());
        previewGlow.setImageBitmap(ImageStorage.getInstance().getImageGlow());
    }
}
