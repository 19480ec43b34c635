// Stand-in for the image picker library, which no registry here serves: it starts the system
// gallery or camera for a result with its own request code, and reads the picked file's path back
// from the result's file URI. The library's own gallery screen is not rebuilt, so its look
// (directory, titles, theme, folders, camera tile) has nothing to set.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

public class ImagePicker {
    public static final int RC_IMAGE_PICKER = 2001;

    private final Activity mActivity;

    private ImagePicker(Activity pActivity) {
        mActivity = pActivity;
    }

    public static ImagePicker create(Activity pActivity) {
        return new ImagePicker(pActivity);
    }

    public static Camera cameraOnly() {
        return new Camera();
    }

    public ImagePicker imageDirectory(String pDirectory) { return this; }

    public ImagePicker returnMode(ReturnMode pReturnMode) { return this; }

    public ImagePicker folderMode(boolean pFolderMode) { return this; }

    public ImagePicker toolbarFolderTitle(String pTitle) { return this; }

    public ImagePicker toolbarImageTitle(String pTitle) { return this; }

    public ImagePicker includeVideo(boolean pInclude) { return this; }

    public ImagePicker includeAnimation(boolean pInclude) { return this; }

    public ImagePicker single() { return this; }

    public ImagePicker theme(int pTheme) { return this; }

    public ImagePicker showCamera(boolean pShow) { return this; }

    // 갤러리에서 이미지 한 장
    public void start() {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int pRequestCode, int pResultCode, Intent pData) {
        return pRequestCode == RC_IMAGE_PICKER && pResultCode == Activity.RESULT_OK && pData != null;
    }

    public static Image getFirstImageOrNull(Intent pData) {
        return pData == null || pData.getData() == null ? null : new Image(pData.getData().getPath());
    }

    public static class Camera {
        public Camera imageDirectory(String pDirectory) { return this; }

        public void start(Activity pActivity) {
            pActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_PICKER);
        }
    }
}
