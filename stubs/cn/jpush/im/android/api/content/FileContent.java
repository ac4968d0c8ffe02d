// Stand-in for JMessage IM's FileContent (not served here): like the SDK, refuses a missing file.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.enums.ContentType;

public class FileContent extends MessageContent {
    private final File file;

    public FileContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public long getFileSize() {
        return file.length();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.file;
    }
}
