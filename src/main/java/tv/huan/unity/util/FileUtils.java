/*
 * Small helpers for files: checking whether a path exists, getting a subdirectory of the app
 * cache, and reading an asset either as a Bitmap or as UTF-8 text. Both asset readers open their
 * stream from the context's AssetManager and pass it to close in a finally block, so the stream is
 * released whether reading succeeds or throws. Failures are logged through Log and never rethrown.
 */
package tv.huan.unity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tv.huan.unity.App;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 应用缓存目录下的子目录，不存在时创建
     */
    public static File getCache(String name) {
        File dir = new File(App.getContext().getCacheDir(), name);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 读取 assets 中的图片，失败返回 null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // decodeStream returns null when the bytes are not an image, so a null result can mean
            // a missing asset or one that does not decode.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(TAG, "getImageFromAssetsFile error:" + e);
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * 读取 assets 中的文本，失败时返回已读到的内容
     */
    public static StringBuilder readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back; text without a final
                // newline still ends with one, and an empty asset gives an empty builder.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readAsset error:" + e);
        } finally {
            close(is);
        }
        return sb;
    }

    /**
     * Accepts null, for a stream that never opened; a failure while closing is only printed.
     */
    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
