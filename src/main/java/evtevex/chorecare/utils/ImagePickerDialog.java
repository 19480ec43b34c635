/*
 * Dialog with a camera button and an album button, bound after its layout is set. It attaches no
 * click handlers itself, so callers wire the public buttons.
 */
package evtevex.chorecare.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import evtevex.chorecare.R;

// 카메라 / 앨범 선택 다이얼로그
public class ImagePickerDialog extends Dialog {
    @BindView(R.id.image_picker_camera) public Button mCameraButton;
    @BindView(R.id.image_picker_album) public Button mAlbumButton;

    public ImagePickerDialog(Context pContext) {
        super(pContext);

        setContentView(R.layout.dialog_image_picker);
        ButterKnife.bind(this);
    }
}
