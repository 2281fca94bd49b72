// Stand-in for MobPush's receiver (com.mob.pushsdk, not served by any registry here).
package com.mob.pushsdk;

import android.content.Context;

/**
 * Empty callbacks here; MobPush declares this receiver as an interface.
 */
public class MobPushReceiver {
    public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
    }

    public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
    }

    public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
    }

    public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
    }

    public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
    }
}
