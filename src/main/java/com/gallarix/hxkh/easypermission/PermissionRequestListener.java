package com.gallarix.hxkh.easypermission;

import java.util.Map;

public interface PermissionRequestListener {
    /**
     * Every permission asked for is granted; result holds each one's outcome.
     */
    void onGrant(Map<String, GrantResult> result);

    /**
     * stopPermission is the first permission the user refused.
     */
    void onCancel(String stopPermission);
}
