// Stand-in for the PictureSelector library (com.wildma.pictureselector), written for this project.
// Cropping is NOT done by this stand-in: the picked image is returned as it is.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * No layout: asks the system for an image, copies it into the app's cache folder and returns
 * RESULT_OK with "picture_result" = PictureBean; RESULT_CANCELED if nothing was picked.
 */
public class PictureSelectActivity extends Activity {

    public static final String ENABLE_CROP = "enable_crop";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        File copy = uri != null && resultCode == RESULT_OK ? copyToCache(uri) : null;
        if (copy == null) {
            setResult(RESULT_CANCELED);
        } else {
            PictureBean bean = new PictureBean(copy.getAbsolutePath(), Uri.fromFile(copy),
                    getIntent().getBooleanExtra(ENABLE_CROP, false));
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_RESULT, bean));
        }
        finish();
    }

    /** Copies the picked content to the cache folder; null if it cannot be read. */
    private File copyToCache(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = FileUtils.getCacheFolder(this);
        dir.mkdirs();
        File target = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            target = File.createTempFile("picture_", "." + (extension != null ? extension : "jpg"), dir);
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return target;
        } catch (IOException | SecurityException e) {
            if (target != null) {
                target.delete();
            }
            return null;
        }
    }
}
