package com.gallarix.hxkh.camera.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. With a fixed aspect ratio the
 * frame is fixed as the largest centred one of that ratio; otherwise it is the whole image.
 * getCroppedImage() returns the part under the frame.
 */
public class CropImageView extends View {
    private Bitmap mBitmap;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * The frame in bitmap pixels.
     */
    private final RectF mCropRect = new RectF();
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private float mScale = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(Color.parseColor("#99000000"));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            resetCropRect();
        }
    }

    private void resetCropRect() {
        if (mBitmap != null) {
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();
            float cw = w;
            float ch = h;
            if (mFixAspectRatio) {
                float ratio = (float) mAspectRatioX / mAspectRatioY;
                if (w / h > ratio) {
                    cw = h * ratio;
                } else {
                    ch = w / ratio;
                }
            }
            mCropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }
        invalidate();
    }

    /**
     * The part of the bitmap under the frame, or null without a bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(mCropRect.left));
        int top = Math.max(0, Math.round(mCropRect.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height()));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        mScale = Math.min(getWidth() / bw, getHeight() / bh);
        canvas.save();
        canvas.translate((getWidth() - bw * mScale) / 2, (getHeight() - bh * mScale) / 2);
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // Darkens the image outside the frame, then outlines the frame.
        canvas.drawRect(0, 0, bw, mCropRect.top, mShadePaint);
        canvas.drawRect(0, mCropRect.bottom, bw, bh, mShadePaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, bw, mCropRect.bottom, mShadePaint);
        // 2dp on screen, whatever the bitmap's scale.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density / mScale);
        canvas.drawRect(mCropRect, mFramePaint);
        canvas.restore();
    }
}
