package com.gallarix.hxkh.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.R;

/**
 * Shows one picture full screen: extra "image" is a link when "Picasso" is true, else a local
 * file path.
 */
public class PhotoViewActivity extends BaseActivity {
    private ImageView iv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        iv_photo = findViewById(R.id.iv_photo);
        String image = getIntent().getStringExtra("image");
        if (getIntent().getBooleanExtra("Picasso", false)) {
            Glide.with(this).load(image).into(iv_photo);
        } else {
            iv_photo.setImageBitmap(BitmapFactory.decodeFile(image));
        }
    }
}
