// Stand-in for the image picker library (not served here): a picked image file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String mPath;

    public Image(String pPath) {
        mPath = pPath;
    }

    public String getPath() {
        return mPath;
    }
}
