// Stand-in for the PictureSelector library (com.wildma.pictureselector), written for this project.
// It lets the user pick an image through the system; cropping is NOT done by this stand-in (the
// cut flag is only passed back in PictureBean).
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/** Opens PictureSelectActivity; the result comes back under "picture_result" as a PictureBean. */
public class PictureSelector {

    public static final String PICTURE_RESULT = "picture_result";

    private final Activity mActivity;
    private final Fragment mFragment;
    private final int mRequestCode;

    private PictureSelector(Activity activity, Fragment fragment, int requestCode) {
        mActivity = activity;
        mFragment = fragment;
        mRequestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, null, requestCode);
    }

    public static PictureSelector create(Fragment fragment, int requestCode) {
        return new PictureSelector(null, fragment, requestCode);
    }

    public void selectPicture(boolean cut, int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        Activity from = mActivity != null ? mActivity : mFragment.getActivity();
        Intent intent = new Intent(from, PictureSelectActivity.class)
                .putExtra(PictureSelectActivity.ENABLE_CROP, cut);
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, mRequestCode);
        } else {
            mFragment.startActivityForResult(intent, mRequestCode);
        }
    }
}
