// Stand-in for the maker's file helper, common.lib.core.io.FileStorage (not served): reads a
// file's text.
package common.lib.core.io;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileStorage {
    public FileStorage(Context context) {
    }

    /** The file's UTF-8 text, or null when it is missing or unreadable. */
    public String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
