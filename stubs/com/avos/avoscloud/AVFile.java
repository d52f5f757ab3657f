// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: a file upload. Saving
// copies the file into the app's files/avfiles directory; its URL is that copy's file:// URI.
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AVFile {

    private final String name;
    private final File localFile;
    private String url;

    private AVFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.isFile())
            throw new FileNotFoundException(absoluteLocalPath);
        return new AVFile(name, file);
    }

    /** Blocking upload. */
    public void save() throws AVException {
        if (AVOSCloud.applicationContext == null)
            throw new AVException("AVOSCloud is not initialized.");
        File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "avfiles");
        File target = new File(dir, name);
        try {
            dir.mkdirs();
            Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AVException(e.getMessage());
        }
        url = Uri.fromFile(target).toString();
    }

    public String getUrl() {
        return url;
    }
}
