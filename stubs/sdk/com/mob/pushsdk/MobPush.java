// Stand-in for MobPush (com.mob.pushsdk, not served by any registry here). A plain push stand-in:
// no messages arrive by themselves (a run hands one over with notifyReceived, which shows it in the status bar as the SDK
// does, under the message's id and channel; tapping it, its content intent, reaches notifyOpened); alias and tags are kept on the device and reported to the receivers
// (operation 0 = get, 1 = add/set, 2 = delete, 3 = clean; error code 0).
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MobPush {
    public interface RegistrationIdCallback {
        void onCallback(String registrationId);
    }

    private static final List<MobPushReceiver> RECEIVERS = new ArrayList<>();
    private static final String OPENED = "com.mob.push.NOTIFICATION_OPENED";
    private static final HashMap<String, MobPushNotifyMessage> SHOWN = new HashMap<>();
    private static BroadcastReceiver opener;
    private static final Set<String> TAGS = new LinkedHashSet<>();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");
    private static String alias;
    private static boolean stopped;
    private static boolean showBadge;
    private static int badgeCount;

    private MobPush() {
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        RECEIVERS.add(receiver);
    }

    public static void setShowBadge(boolean show) {
        showBadge = show;
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    public static void setAlias(String value) {
        alias = value;
        for (MobPushReceiver r : RECEIVERS) r.onAliasCallback(MobSDK.getContext(), alias, 1, 0);
    }

    public static void deleteAlias() {
        alias = null;
        for (MobPushReceiver r : RECEIVERS) r.onAliasCallback(MobSDK.getContext(), null, 2, 0);
    }

    public static void addTags(Object... tags) {
        String[] list = strings(tags);
        for (String tag : list) TAGS.add(tag);
        tagsChanged(list, 1);
    }

    public static void deleteTags(Object... tags) {
        String[] list = strings(tags);
        for (String tag : list) TAGS.remove(tag);
        tagsChanged(list, 2);
    }

    public static void cleanTags() {
        TAGS.clear();
        tagsChanged(new String[0], 3);
    }

    public static void getTags() {
        tagsChanged(TAGS.toArray(new String[0]), 0);
    }

    public static void getRegistrationId(RegistrationIdCallback callback) {
        callback.onCallback(REGISTRATION_ID);
    }

    public static void setBadgeCounts(int count) {
        badgeCount = count;
    }

    public static void clearAllNotification() {
        Context context = MobSDK.getContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    public static void clearLocalNotifications() {
    }

    /** The push channel shows a notification in the status bar, then the receivers hear of it (a run or test calls this). */
    public static void notifyReceived(MobPushNotifyMessage message) {
        Context context = MobSDK.getContext();
        if (context != null) show(context, message);
        for (MobPushReceiver r : new ArrayList<>(RECEIVERS)) r.onNotifyMessageReceive(MobSDK.getContext(), message);
    }

    /** The user taps a shown notification. */
    public static void notifyOpened(MobPushNotifyMessage message) {
        for (MobPushReceiver r : new ArrayList<>(RECEIVERS)) r.onNotifyMessageOpenedReceive(MobSDK.getContext(), message);
    }

    /** The notification, tapped, sends its content intent back here (as the SDK's own receiver does), which opens the message. */
    private static void show(Context context, MobPushNotifyMessage message) {
        if (message.getMobNotifyId() == null) message.setMobNotifyId(String.valueOf(SHOWN.size() + 1));
        SHOWN.put(message.getMobNotifyId(), message);
        if (opener == null) {
            opener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    MobPushNotifyMessage m = SHOWN.get(intent.getStringExtra("id"));
                    if (m != null) notifyOpened(m);
                }
            };
            context.registerReceiver(opener, new IntentFilter(OPENED), Context.RECEIVER_NOT_EXPORTED);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("mobpush", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(OPENED).setPackage(context.getPackageName()).putExtra("id", message.getMobNotifyId());
        nm.notify(message.getMobNotifyId(), message.getChannel(), new Notification.Builder(context, "mobpush")
                .setSmallIcon(context.getApplicationInfo().icon).setContentTitle(message.getTitle()).setContentText(message.getContent())
                .setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, message.getMobNotifyId().hashCode(), open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build());
    }

    /** Tags come as strings or as one String array (arrayOf(...) without a spread). */
    private static String[] strings(Object[] tags) {
        List<String> out = new ArrayList<>();
        for (Object tag : tags) {
            if (tag instanceof Object[]) {
                for (Object t : (Object[]) tag) out.add(String.valueOf(t));
            } else if (tag != null) {
                out.add(String.valueOf(tag));
            }
        }
        return out.toArray(new String[0]);
    }

    private static void tagsChanged(String[] tags, int operation) {
        for (MobPushReceiver r : new ArrayList<>(RECEIVERS)) {
            r.onTagsCallback(MobSDK.getContext(), tags, operation, 0);
        }
    }
}
