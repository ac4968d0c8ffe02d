/*
 * Works as a pass-through: start packs the caller's options into extras, onCreate opens the
 * system's content picker at once, and onActivityResult copies each chosen picture to a file and
 * returns the paths. The result is RESULT_OK whenever the picker returns data, even if no copy
 * succeeded.
 */
package com.km.nationalcard.pickerimage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.km.nationalcard.pickerimage.utils.StorageType;
import com.km.nationalcard.pickerimage.utils.StorageUtil;
import com.km.nationalcard.pickerimage.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures through the system's picker and copies them into the app's temporary folder; the
 * result carries "from_local", their paths ("file_path") and "is_original".
 */
public class PickImageActivity extends Activity {
    private static final int PICK = 1;

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect, int maxCount,
                             boolean supportOriginal, boolean crop, int outX, int outY) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("file_path", outPath);
        intent.putExtra("multi_select", multiSelect);
        intent.putExtra("max", maxCount);
        intent.putExtra("support_original", supportOriginal);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra("multi_select", false));
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data finishes without setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Several picks arrive as ClipData, a single one through getData; both fill the same list.
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data.getData() != null) uris.add(data.getData());
        // At most max pictures are kept, 9 when the extra is missing: picking 12 with max 9 shows
        // the toast and copies the first 9.
        int max = getIntent().getIntExtra("max", 9);
        if (uris.size() > max) Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
            // The caller's file_path receives the first successful copy and later ones get fresh
            // 32-hex-digit names in the temp folder; while paths is still empty, a failed copy
            // leaves the caller's path to the next picture.
            String path = paths.isEmpty() && getIntent().getStringExtra("file_path") != null
                    ? getIntent().getStringExtra("file_path") : StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(new File(path))) {
                byte[] buf = new byte[8192];
                // Copied in 8 KB chunks; both streams close when the try block ends.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                paths.add(path);
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
        Intent result = new Intent();
        result.putExtra("from_local", true);
        result.putStringArrayListExtra("file_path", paths);
        // is_original echoes the caller's support_original flag, whatever was picked.
        result.putExtra("is_original", getIntent().getBooleanExtra("support_original", false));
        setResult(RESULT_OK, result);
        finish();
    }
}
