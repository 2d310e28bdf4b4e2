/*
 * Copies a flat assets folder into a directory on disk through the application's AssetManager with
 * an 8 KB buffer; a file of the same name already there is overwritten.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.res.AssetManager;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyUtil {
    /**
     * Copies each file of the assets folder into the target folder, making it if needed. A file
     * that fails to copy is skipped.
     */
    public static void copyAssets(String assetFolder, String targetFolder) {
        AssetManager assets = BaseApplication.getAppContext().getAssets();
        File target = new File(targetFolder);
        target.mkdirs();
        String[] names;
        try {
            names = assets.list(assetFolder);
        } catch (IOException e) {
            // If the folder cannot be listed, nothing is copied and no error reaches the caller.
            return;
        }
        byte[] buf = new byte[8192];
        for (String name : names) {
            // A name that cannot be opened, such as a subfolder, fails here and is skipped; both
            // streams are closed either way.
            try (InputStream in = assets.open(assetFolder + "/" + name);
                 OutputStream out = new FileOutputStream(new File(target, name))) {
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
