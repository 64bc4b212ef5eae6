// Stand-in for the permission library com.fengguo.jz.permissions (not served here).
package com.fengguo.jz.permissions;

import java.util.List;

public interface PermissionCallback {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
