/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse 0.5.x), which no registry reachable here serves; written
 * from the app's calls, not from the library's source. It hands the pick on to the platform's picker
 * (ACTION_GET_CONTENT, images of the chosen types) and gives back the picked images as file paths.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private static Context appContext;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * The picked images' paths: file URIs as they are, other URIs (content://) copied into the app's cache.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Matisse reads its own result extra; this reads the platform picker's ClipData, else
        // getData.
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Unlike Matisse, which returns the stored file's path, each content URI is copied to a new
     * .jpg here, PNG included; appContext comes from from().
     */
    private static String copyToCache(Uri uri) {
        File dir = new File(appContext.getCacheDir(), "matisse");
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = dir.isDirectory() || dir.mkdirs() ? new FileOutputStream(file) : null) {
            if (in == null || out == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
