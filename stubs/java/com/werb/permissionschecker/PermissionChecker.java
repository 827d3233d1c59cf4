// Stand-in for PermissionsChecker (com.werb.permissionschecker): the code only makes one for its activity.
package com.werb.permissionschecker;

import android.app.Activity;

public class PermissionChecker {
    public PermissionChecker(Activity activity) {
    }
}
