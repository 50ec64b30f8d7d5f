/*
 * The outcome of one permission in the maps given to PermissionRequestListener.
 */
package com.gallarix.hxkh.easypermission;

public enum GrantResult {
    GRANT,
    DENIED
}
