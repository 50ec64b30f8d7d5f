/*
 * Asks for a set of runtime permissions and reports the outcome to a PermissionRequestListener.
 * with() and addPermissions() collect the names in order; request() checks each one and, if none
 * is missing, calls onGrant synchronously with every name mapped to GRANT. Otherwise it attaches a
 * new PermissionFragment with no view, passes it the listener and asks the system for the whole
 * list through it. The fragment removes itself when the answer arrives and turns it into a single
 * onGrant or onCancel call.
 */
package com.gallarix.hxkh.easypermission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallarix.hxkh.Utils.ResultCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions: EasyPermission.with(activity).addPermissions(..).request(listener).
 * All granted already: onGrant at once; otherwise the system asks the user through an invisible
 * fragment, and the answer goes to onGrant (all granted) or onCancel (the first refused one).
 */
public class EasyPermission {
    private static final String TAG = "EasyPermission";
    private final FragmentActivity mActivity;
    /**
     * Insertion order sets the order of the request and of the result map; a duplicate name stays
     * in the list but keeps only one map entry.
     */
    private final List<String> mPermissions = new ArrayList<>();

    private EasyPermission(FragmentActivity activity) {
        mActivity = activity;
    }

    public static EasyPermission with(FragmentActivity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission addPermissions(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public void request(PermissionRequestListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            // Used only to decide whether to ask at all; when anything is missing, the request
            // below includes every added permission, granted ones too.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With no permissions added this is also empty, so onGrant gets an empty map and no
        // fragment is created.
        if (denied.isEmpty()) {
            Map<String, GrantResult> result = new LinkedHashMap<>();
            for (String permission : mPermissions) {
                result.put(permission, GrantResult.GRANT);
            }
            listener.onGrant(result);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment synchronously, so it has a host by the time
        // requestPermissions() is called on the next line.
        mActivity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(mPermissions.toArray(new String[0]), ResultCode.PERMISSION_REQUEST_CODE);
    }

    /**
     * Receives the system's answer and removes itself.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * A plain field set by request(); a fragment rebuilt by the system has none, so its answer
         * only removes it.
         */
        private PermissionRequestListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != ResultCode.PERMISSION_REQUEST_CODE) {
                return;
            }
            // Removed before any listener check, so it never lingers, even when nobody is told.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            Map<String, GrantResult> result = new LinkedHashMap<>();
            String stopPermission = null;
            for (int i = 0; i < permissions.length; i++) {
                // A permission without a matching grant result counts as refused.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                result.put(permissions[i], granted ? GrantResult.GRANT : GrantResult.DENIED);
                // Keeps the first refusal in request order; later ones only appear in the map.
                if (!granted && stopPermission == null) {
                    stopPermission = permissions[i];
                }
            }
            // An empty answer means the request was interrupted.
            if (permissions.length == 0) {
                listener.onCancel("");
            } else if (stopPermission != null) {
                listener.onCancel(stopPermission);
            } else {
                // Reached only when every entry in result is GRANT.
                listener.onGrant(result);
            }
        }
    }
}
