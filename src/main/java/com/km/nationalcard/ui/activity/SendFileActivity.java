/*
 * Opens the system's content picker for any number of files of any type. Each picked document is
 * copied into a temporary file and made into a file message of the current chat, without sending
 * it. The chat is the group conversation for GROUP_ID when that id is nonzero, and otherwise the
 * single conversation for TARGET_ID and TARGET_APP_KEY. The ids of the messages made go back to
 * the caller with RESULT_CODE_SEND_FILE.
 */
package com.km.nationalcard.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.pickerimage.utils.StorageType;
import com.km.nationalcard.pickerimage.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.model.Conversation;

/**
 * Files to send: picked with the system's document picker, each made a file message of the chat
 * (group by GROUP_ID, else the user TARGET_ID); result 27 hands their ids ("msgIDs") to the chat,
 * which sends them.
 */
public class SendFileActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        long groupId = getIntent().getLongExtra(JGApplication.Companion.getGROUP_ID(), 0);
        // The conversation is looked up before the result is checked. A cancelled pick and a
        // missing chat then end the same way: finish with no result set.
        Conversation conv = groupId != 0 ? JMessageClient.getGroupConversation(groupId)
                : JMessageClient.getSingleConversation(getIntent().getStringExtra(JGApplication.Companion.getTARGET_ID()),
                getIntent().getStringExtra(JGApplication.Companion.getTARGET_APP_KEY()));
        if (resultCode != RESULT_OK || data == null || conv == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Several picks arrive in ClipData, a single pick only in getData. ClipData is checked
        // first.
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data.getData() != null) uris.add(data.getData());
        int[] ids = new int[uris.size()];
        int n = 0;
        for (Uri uri : uris) {
            File file = new File(StorageUtil.getWritePath(name(uri), StorageType.TYPE_TEMP));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
                ids[n++] = conv.createSendMessage(new FileContent(file)).getId();
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, "文件读取失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Trims ids to the n messages made. With three picks where the second fails, ids holds two
        // ids and a trailing 0, and msgIds holds just the two ids.
        int[] msgIds = new int[n];
        System.arraycopy(ids, 0, msgIds, 0, n);
        setResult(JGApplication.Companion.getRESULT_CODE_SEND_FILE(), new Intent().putExtra("msgIDs", msgIds));
        finish();
    }

    /** The document's own name, or the last part of its address. */
    private String name(Uri uri) {
        // A null cursor, a missing name or a thrown query all fall back to the last path segment.
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (RuntimeException ignored) {
        }
        return uri.getLastPathSegment();
    }
}
