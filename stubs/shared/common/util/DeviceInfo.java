package shared.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Replacement for the device helper of a library that no registry serves.
 */
public class DeviceInfo {

    /**
     * Whether the system reports a MIUI version; false when the property can't be read.
     */
    public static boolean isMiui(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object version = properties.getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty((String) version);
        } catch (Exception e) {
            return false;
        }
    }
}
