/*
 * Collects activity request codes, intent extra keys and static fields that screens share to pass
 * image data back; the static fields are mutable global state, and CropperActivity writes its
 * Base64 output into base64String before finishing with RESULT_OK.
 */
package com.gallarix.hxkh.Utils;

import android.graphics.Bitmap;

public class ResultCode {
    public final static int TAKE_PHOTO = 0X00000001;
    public static final int TAKE_PICTURE = 0X00000002;
    public static final int SERVER_SET = 0X00000003;
    public final static int EDIT_JIAQIN=0X00000004;
    public final static int EDIT_JIABAN=0X00000005;
    public final static int EDIT_BUKA=0X00000006;
    public final static int EDIT_FLOW=0X00000007;
    public final static int BATCH_FLOW=0X00000008;
    public final static int CHOSEPEOPLE=0X00000009;
    /**
     * Request codes from here on are written in decimal, continuing the hex sequence above without
     * gaps.
     */
    public final static int EMPFACE=10;
    public final static int PICK_PHOTO=11;
    public final static int EMP_PHOTO_REF=12;
    public static final String IMAGE_NAME = "image_name";
    /**
     * Stays null until a crop with the base64 option succeeds, and keeps the last value until
     * something overwrites it.
     */
    public static String base64String=null;
    public static String imageUri=null;
    public static Bitmap mResource=null;
    public static final String TAKE_PICTURE_COUNT = "pickcount";
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final int PERMISSION_REQUEST_CODE = 10000;

}
