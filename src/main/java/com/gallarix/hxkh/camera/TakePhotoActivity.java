package com.gallarix.hxkh.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Utils.ResultCode;

import java.io.File;

/**
 * Takes a picture with the camera app into files/photos/, lets CropperActivity crop it and
 * returns RESULT_OK once cropped. With the "base64" extra the picture comes back in
 * ResultCode.base64String; the caller's extras (base64, fixedAspectratio, aspectratiox,
 * aspectratioy) are handed on to CropperActivity.
 */
public class TakePhotoActivity extends BaseActivity {
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "photos");
        dir.mkdirs();
        photoFile = new File(dir, System.currentTimeMillis() + ".jpeg");
        Uri uri = FileProvider.getUriForFile(this, "com.gallarix.hxkh.fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, ResultCode.TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ResultCode.TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK && photoFile.length() > 0) {
                Intent intent = new Intent(this, CropperActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("uri", Uri.fromFile(photoFile).toString());
                startActivityForResult(intent, ResultCode.TAKE_PHOTO);
            } else {
                photoFile.delete();
                finish();
            }
        } else if (requestCode == ResultCode.TAKE_PHOTO) {
            // The cropped picture is in ResultCode.base64String by now, so the photo can go.
            photoFile.delete();
            setResult(resultCode);
            finish();
        }
    }
}
