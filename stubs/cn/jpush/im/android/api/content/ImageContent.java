// Stand-in for JMessage IM's ImageContent (not served here): made at once from a bitmap or a file,
// the result handed to the callback on the main thread.
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;

import java.io.File;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.ImServer;

public class ImageContent extends MessageContent {
    private final Object image;

    private ImageContent(Object image) {
        this.image = image;
    }

    public static void createImageContentAsync(Bitmap bitmap, CreateImageContentCallback callback) {
        create(bitmap, callback);
    }

    public static void createImageContentAsync(File file, CreateImageContentCallback callback) {
        create(file != null && file.exists() ? file : null, callback);
    }

    private static void create(Object image, CreateImageContentCallback callback) {
        ImServer.post(() -> {
            if (image == null) callback.gotResult(ImServer.BAD_ARGUMENT, "no image", null);
            else callback.gotResult(ImServer.OK, "Success", new ImageContent(image));
        });
    }

    private String path;

    /** The image file; a bitmap is written to a temporary JPEG first (once), as the SDK stores it. */
    public synchronized String getLocalPath() {
        if (path != null) return path;
        if (image instanceof File) return path = ((File) image).getAbsolutePath();
        try {
            File f = File.createTempFile("img", ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                ((Bitmap) image).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return path = f.getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }

    public abstract static class CreateImageContentCallback {
        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);
    }
}
