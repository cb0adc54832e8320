package badge.lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Replacement for the badge library, which no registry serves. A badge is registered with a
 * count, a version and a text; it is new until it is marked seen at its registered version, so a
 * badge registered again at a higher version is new again. A badge with children is new while one
 * of them is. Kept in SharedPreferences.
 */
public class Badges {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Badges", Context.MODE_PRIVATE);
    }

    public static void setBadge(Context context, String key, int count, int version, String text,
                                String... children) {
        prefs(context).edit()
                .putInt(key + ".count", count)
                .putInt(key + ".version", version)
                .putString(key + ".text", text)
                .putString(key + ".children", TextUtils.join(",", children))
                .apply();
    }

    public static boolean isNew(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(key + ".version")) {
            return false;
        }
        String children = prefs.getString(key + ".children", "");
        if (!TextUtils.isEmpty(children)) {
            for (String child : children.split(",")) {
                if (isNew(context, child)) {
                    return true;
                }
            }
            return false;
        }
        return prefs.getInt(key + ".seen", -1) < prefs.getInt(key + ".version", 0);
    }

    public static void markSeen(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(key + ".seen", prefs.getInt(key + ".version", 0)).apply();
    }
}
