/*
 * Offers two buttons that hand off to the system camera, then copies what the camera returns into
 * a temporary file. A photo comes back as the Bitmap in the "data" extra and is written as JPEG at
 * quality 90. A video comes back as a content Uri whose bytes are streamed into an mp4 file. Only
 * an OK result that carries the expected payload sets a result and finishes; otherwise the screen
 * stays open. An I/O or runtime error while saving shows a failure toast.
 */
package com.km.nationalcard.utils.takevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.km.nationalcard.R;
import com.km.nationalcard.pickerimage.utils.StorageType;
import com.km.nationalcard.pickerimage.utils.StorageUtil;
import com.km.nationalcard.pickerimage.utils.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (result 99, its path in "take_photo") or records a short video (result 88, its
 * mp4 path in "video") with the system's camera.
 */
public class CameraActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which capture has returned.
     */
    private static final int PHOTO = 1, VIDEO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        findViewById(R.id.btnRecordVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTakePhoto) {
            // No output Uri is passed, so the camera returns only a small Bitmap in the result's
            // "data" extra.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO);
        } else {
            // Any view other than the photo button lands here, which can only be the video button,
            // since just these two get this listener. The duration limit is given in seconds, here
            // 10.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10), VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        try {
            if (requestCode == PHOTO && data.getParcelableExtra("data") instanceof Bitmap) {
                String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
                try (OutputStream out = new FileOutputStream(path)) {
                    ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(99, new Intent().putExtra("take_photo", path));
                finish();
            } else if (requestCode == VIDEO && data.getData() != null) {
                String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".mp4", StorageType.TYPE_TEMP);
                copy(data.getData(), path);
                setResult(88, new Intent().putExtra("video", path));
                finish();
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "拍摄失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void copy(Uri uri, String path) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the n bytes just read, so a short final read adds no stale bytes from buf.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
