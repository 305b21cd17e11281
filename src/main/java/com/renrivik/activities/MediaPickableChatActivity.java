package com.renrivik.activities;

import android.view.View;

import com.renrivik.R;
import com.renrivik.view.ImagePickerView;

/**
 * A signed-in screen whose chat input can show the image picker or the camera preview. The subclasses' back
 * handling first closes an open picker.
 */
public abstract class MediaPickableChatActivity extends BaseSignedInActivity {

    public boolean isDualPane() {
        return getResources().getBoolean(R.bool.is_dual_pane);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Returns true when neither the image picker nor the camera preview is showing. Otherwise it
     * hides the one showing and returns false, so the caller consumes the back press.
     */
    protected boolean arePickersNotBeingShown() {
        View imagePicker = findViewById(R.id.image_picker_view);
        if (imagePicker instanceof ImagePickerView && imagePicker.getVisibility() == View.VISIBLE) {
            ((ImagePickerView) imagePicker).animateImagePickerPreviewOut();
            return false;
        }
        View cameraPreview = findViewById(R.id.camera_preview);
        if (cameraPreview != null && cameraPreview.getVisibility() == View.VISIBLE) {
            cameraPreview.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

}
