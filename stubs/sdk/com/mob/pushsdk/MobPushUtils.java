// Stand-in for MobPushUtils (com.mob.pushsdk, not served by any registry here): with no push
// service, a launch intent carries no push payload, so the parsed list is empty.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;

public final class MobPushUtils {
    private MobPushUtils() {
    }

    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        return new JSONArray();
    }
}
