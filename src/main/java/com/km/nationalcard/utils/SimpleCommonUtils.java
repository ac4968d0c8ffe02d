package com.km.nationalcard.utils;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.km.nationalcard.utils.keyboard.adapter.EmoticonsAdapter;
import com.km.nationalcard.utils.keyboard.data.EmoticonEntity;
import com.km.nationalcard.utils.keyboard.interfaces.EmoticonClickListener;
import com.km.nationalcard.utils.keyboard.widget.EmoticonsEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The chat keyboard's emoticon set: emoji that insert text, and the sticker pictures in assets/stickers. */
public class SimpleCommonUtils {
    private static final String[] EMOJI = {"😀", "😂", "😍", "😘", "😭", "😡", "😱", "😎", "👍", "👏", "🙏", "🎉", "🌹", "❤"};
    private static final String STICKERS = "stickers";

    /** Deletes the character (a whole emoji) before the cursor. */
    public static void delClick(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (end <= 0) return;
        // Stepping back one code point removes both halves of a surrogate pair, so an emoji such
        // as 😀 (two chars) goes in one press. Every EMOJI entry is a single code point. A cursor
        // at 0, or -1 with no selection, deletes nothing.
        text.delete(Character.offsetByCodePoints(text, end, -1), end);
    }

    /** The input field grows up to four lines before it scrolls. */
    public static void initEmoticonsEditText(EmoticonsEditText et) {
        et.setMaxLines(4);
        et.setHorizontallyScrolling(false);
    }

    public static EmoticonsAdapter getCommonAdapter(Context context, EmoticonClickListener listener) {
        List<EmoticonEntity> list = new ArrayList<>();
        for (String e : EMOJI) list.add(new EmoticonEntity(null, e));
        list.add(null);
        for (File f : stickers(context)) list.add(new EmoticonEntity("file://" + f.getAbsolutePath(), ""));
        return new EmoticonsAdapter(context, list, listener);
    }

    /** The stickers, copied once from the assets to files the IM can send. */
    private static List<File> stickers(Context context) {
        List<File> files = new ArrayList<>();
        File dir = new File(context.getFilesDir(), STICKERS);
        try {
            String[] names = context.getAssets().list(STICKERS);
            if (names == null) return files;
            dir.mkdirs();
            for (String name : names) {
                File f = new File(dir, name);
                // A file already present is kept and not recopied, even if the asset of that name
                // has changed.
                if (!f.exists()) {
                    try (InputStream in = context.getAssets().open(STICKERS + "/" + name); OutputStream out = new FileOutputStream(f)) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } catch (IOException e) {
                        // A half-written copy is removed and left out of the returned list, so the
                        // next call tries the copy again.
                        f.delete();
                        e.printStackTrace();
                        continue;
                    }
                }
                files.add(f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
}
