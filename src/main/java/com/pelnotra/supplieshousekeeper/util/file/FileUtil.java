package com.pelnotra.supplieshousekeeper.util.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File locations and paths of picked files.
 */
public class FileUtil {

    /**
     * The app's external download directory, where downloaded files are kept; "" when external
     * storage is not available.
     */
    public static String getExternalStoragePath() {
        File dir = Supplies.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * Copies the content behind the uri to a file of the same display name in the cache
     * directory and returns that file's path, or "" when it cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (StringUtils.isEmpty(name)) {
            name = new File(uri.getPath()).getName();
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * The best file path of a picked or captured image: compressed, cropped, the Android Q copy,
     * the real path, then the plain path.
     */
    public static String getImagePath(LocalMedia media) {
        if (media.isCompressed() && !StringUtils.isEmpty(media.getCompressPath())) {
            return media.getCompressPath();
        }
        if (media.isCut() && !StringUtils.isEmpty(media.getCutPath())) {
            return media.getCutPath();
        }
        if (!StringUtils.isEmpty(media.getAndroidQToPath())) {
            return media.getAndroidQToPath();
        }
        if (!StringUtils.isEmpty(media.getRealPath())) {
            return media.getRealPath();
        }
        return media.getPath();
    }
}
