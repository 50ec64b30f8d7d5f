/*
 * Lets the user crop an image given by URI and hands the result back through shared static state.
 * onCreate loads the image scaled to the screen and applies the aspect-ratio options from the
 * intent. The complete button crops on the UI thread, then a worker thread shrinks the bitmap and,
 * if asked, Base64-encodes it into ResultCode.base64String. The worker then messages the handler,
 * which sets RESULT_OK or shows a failure toast on the main thread.
 */
package com.gallarix.hxkh.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.ImageUtils;
import com.gallarix.hxkh.Utils.ResultCode;
import com.gallarix.hxkh.camera.cropper.CropImageView;

public class CropperActivity extends BaseActivity {

    protected int ScreenHeight;
    protected int ScreenWidth;
    private CropImageView croppedImageView;

    private Uri imageUri;
    private boolean isBase64;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * finish the activity or show toasts.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:

                    // Returns the launching intent unchanged; the cropped data travels only
                    // through ResultCode.base64String.
                    setResult(Activity.RESULT_OK, getIntent());

                    finish();
                    break;
                case 1:
                    Toast.makeText(CropperActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropper_photo_layout);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHeight = wm.getDefaultDisplay().getHeight();
        croppedImageView = findViewById(R.id.CropImageView);
        TextView tv_cropper_complete = findViewById(R.id.tv_cropper_complete);
        TextView tv_cropper_cancle = findViewById(R.id.tv_cropper_cancle);
        // The launching intent must supply a "uri" string extra for parsing to succeed.
        imageUri = Uri.parse(getIntent().getStringExtra("uri"));
        Bitmap bitmap = ImageUtils.getResizedBitmap(this, imageUri, ScreenWidth, ScreenHeight);
        croppedImageView.setImageBitmap(bitmap);

        //固定比例
        boolean fixedAspectratio = getIntent().getBooleanExtra("fixedAspectratio", false);
        //是否base64
        isBase64 = getIntent().getBooleanExtra("base64", false);
        croppedImageView.setFixedAspectRatio(fixedAspectratio);

        //默认裁剪为方形
        int aspectratiox = getIntent().getIntExtra("aspectratiox", 1);
        int aspectratioy = getIntent().getIntExtra("aspectratioy", 1);

        croppedImageView.setAspectRatio(aspectratiox, aspectratioy);

        tv_cropper_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cropping happens on the UI thread before the worker starts, so the thread only
                // handles bytes.
                final Bitmap croppedImage = croppedImageView.getCroppedImage();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Obtained before the try so the catch branch can send the same message
                        // with the failure code.
                        Message msg = handler.obtainMessage();
                        try {
                            Bitmap bitmap = croppedImage;

                            byte[] bitmap2Bytes = ImageUtils.Bitmap2Bytes(bitmap);
                            int length = bitmap2Bytes.length;

                            // Over 100 KB, the sample size is the size in KB divided by 400: 1,000
                            // KB gives 2 and halves each dimension, while 100–399 KB gives 0,
                            // which BitmapFactory treats as 1, so no shrinking happens.
                            if (length > 100 * 1024) {
                                int kb = length / 1024;
                                int size = kb / 400;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = size;
                                bitmap = BitmapFactory.decodeByteArray(bitmap2Bytes, 0, bitmap2Bytes.length, options);
                            }
                            String fileName;
                            if (isBase64) {
                                // Re-encodes the possibly downsampled bitmap, so the Base64 text
                                // reflects the shrunken image.
                                byte[] bitmap2Bytes2 = ImageUtils.Bitmap2Bytes(bitmap);
                                ResultCode.base64String = Base64.encodeToString(bitmap2Bytes2, Base64.DEFAULT);
                                fileName = System.currentTimeMillis() + ".jpeg";
                            } else {
                                fileName = System.currentTimeMillis() + ".jpeg";
                            }

                            msg.what = 0;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();

            }
        });

        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        tv_cropper_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
