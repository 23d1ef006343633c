// Stand-in for the vendor face SDK's permission list.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionInfo {
    public final Map<String, PermissionTip> permissions = new LinkedHashMap<>();

    public void addPermission(String permission, PermissionTip tip) { permissions.put(permission, tip); }

    public static class PermissionTip {
        public final String openTip, setupTip, setupTipAndroid, deniedReason;

        public PermissionTip(String openTip, String setupTip, String setupTipAndroid, String deniedReason) {
            this.openTip = openTip;
            this.setupTip = setupTip;
            this.setupTipAndroid = setupTipAndroid;
            this.deniedReason = deniedReason;
        }
    }
}
