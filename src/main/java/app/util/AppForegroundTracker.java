/*
 * Tracks the app's activities and whether the app is in the foreground, through the Android
 * activity lifecycle callbacks. Created activities go into the static activityStack and leave it
 * when destroyed, while resumedCount and startedCount rise and fall with resume/pause and
 * start/stop. When an activity resumes after the app was marked background, it reconnects
 * SocketThread and RoomServer and may reopen a pending voice call. When a stop leaves no resumed
 * activity, it marks the app background and disconnects them. The stack, counters and foreground
 * flag are static, so every caller shares one state.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.mob.pushsdk.MobPush;
import com.jalroLia.serveros.core.App;
import com.jalroLia.serveros.entity.socket.AgoreBean;
import com.jalroLia.serveros.entity.socket.SocketData;
import com.jalroLia.serveros.module.chat.VoiceCallActivity;
import com.jalroLia.serveros.module.live.LiveActivity;
import com.jalroLia.serveros.server.RoomServer;
import com.jalroLia.serveros.server.SocketThread;

import app.base.frag.AppConfig;
import app.event.EmptyKickEvent;
import app.event.ForegroundEvent;
import com.alibaba.fastjson2.JSON;

import f.r.a.e_2;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static AppForegroundTracker instance;
    public static List<Activity> activityStack;
    public static int resumedCount;
    public static boolean isAppForeground = true; // 用于判断应用前后台状态
    public static final Object lock = new Object();
    public long lastPauseTime = 0;
    public int startedCount = 0; // 启动Activity的数量

    public AppForegroundTracker() {
        // Each construction replaces the shared static stack with an empty list, dropping any
        // activities tracked before.
        activityStack = new LinkedList<>();
    }

    public static AppForegroundTracker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppForegroundTracker();
            }
            return instance;
        }
    }

    /**
     * 以名称查询activity
     */
    public static Activity findActivityByName(String name) {
        // Matches by substring of the local class name and scans from the oldest created activity,
        // so the first match is the oldest one; returns null when nothing matches.
        for (Activity activity : activityStack) {
            if (activity.getLocalClassName().contains(name)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 获取栈顶项,activity
     */
    public static Activity getTopActivity() {
        if (activityStack == null) return null;
        int stackSize = activityStack.size();
        if (stackSize == 0) return null;
        // The last element is the most recently created activity still alive, which need not be
        // the one currently resumed.
        return activityStack.get(stackSize-1);
    }

    /**
     * 入栈activity
     */
    public void pushActivity(Activity mActivity) {
        if (activityStack == null) {
            activityStack = new LinkedList<>();
        }
        activityStack.add(mActivity);
    }

    /**
     * 结束名称匹配的第一个Activity
     */
    public void finishActivityByName(String name) {
        // Only the first match, oldest first, is finished; its removal from the stack happens
        // later, in onActivityDestroyed.
        for (Activity activity : activityStack) {
            if (activity.getLocalClassName().contains(name)) {
                activity.finish();
                break;
            }
        }
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivities() {
        // Any exception while finishing is printed and swallowed, so activities after the failing
        // one are not finished by this call.
        try {
            for (Activity activity : activityStack.subList(0,activityStack.size())) {
                activity.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Clears the flag that onActivityStopped checks before disconnecting SocketThread, so each
        // foreground period starts with it false.
        AppConfig.setNotified(false);
        resumedCount++;
        // isAppForeground is false only after onActivityStopped saw no resumed activity, so this
        // block runs once per return from background.
        if (!isAppForeground) {//后台到前台
            SocketThread.getInstance().connect(false);// 开启socket
            RoomServer.getInstance().start(true);
            Context appContext = activity.getApplicationContext(); // 全局上下文
            boolean isOpen = PrefsUtil.getBoolean(appContext, "privacy_status",false);
            if (isOpen){
                MobPush.setBadgeCounts(0);
            }
            LogUtils.log("background to foreground current focus activity "+activity.getLocalClassName(),System.currentTimeMillis());
            EventBus.getDefault().post(new ForegroundEvent());
            // Any failure while reading or parsing the pending call is swallowed, so the rest of
            // onActivityResumed still runs.
            try {
                if (!TextUtils.isEmpty(App.Companion.getWsHost())) {
                    SocketData data = SocketThread.Companion.getData()
                            .getVoiceCallData();
                    if (data != null && VoiceCallActivity.instance == null) {
                        // The id drops the channel prefix: "group-42" gives 42 with type group,
                        // and "presence-7" gives 7 with type friend.
                        String type = data.getChannel().contains("group") ? "group" : "friend";
                        AgoreBean bean = JSON.parseObject(data.getData(), AgoreBean.class);
                        // bean.getTime() is compared to the current Unix second: a time of 1000
                        // opens the call screen up to now = 1029 and posts EmptyKickEvent from
                        // 1030 on.
                        if ((bean.getTime() + 30) > System.currentTimeMillis() / 1000) {
                            activity.startActivity(new Intent(activity, VoiceCallActivity.class)
                                    .putExtra("id", data.getChannel().contains("group")  ? data.getChannel().replace("group-", ""): data.getChannel().replace("presence-", ""))
                                    .putExtra("type", type)
                                    .putExtra("callStatus",1)
                                    .putExtra("idList",CommonUtils.listToString(bean.getUser()))
                                    .putExtra("token",bean.getUid_token())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }else {//等待接听时间超过30秒
                            EventBus.getDefault().post(new EmptyKickEvent());
                        }
                    }
                }
            }catch (Exception e){

            }
        }
        lastPauseTime = System.currentTimeMillis();
        isAppForeground = true;

        try {//回到通话页面时关闭小窗
            // Each of these float-window blocks catches its own exceptions, so a failure there
            // can't stop the notification cleanup below.
            if (activity instanceof VoiceCallActivity) {
                if (e_2.e() != null && e_2.e().e()) {
                    e_2.e().d();
                    e_2.c();
                }
                if (e_2.f("float_window_video") != null && e_2.f("float_window_video").e()){
                    e_2.f("float_window_video").d();
                    e_2.d("float_window_video");
                }
            }
        }catch (Exception ex){

        }

        try {//回到直播页面时关闭视频小窗
            if (activity instanceof LiveActivity) {
                if (e_2.f("float_window_video") != null && e_2.f("float_window_video").e()){
                    e_2.f("float_window_video").d();
                    e_2.d("float_window_video");
                }
            }
        }catch (Exception ex){

        }

        try {
            if (PrefsUtil.getBoolean(activity, "privacy_status", false)) {//如果用户权限开启状态,去掉通知消息
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // All but a minimized call's notification 111, which reopens the call: VoiceCallActivity.onResume
                // and the call's end cancel it.
                for (StatusBarNotification n : notificationManager.getActiveNotifications()) {
                    if (n.getId() != 111) notificationManager.cancel(n.getTag(), n.getId());
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // startedCount is 0 here only before the first visible activity of a foreground period
            // has started.
            if (startedCount == 0) {//后台到前台
                if (e_2.e() != null) e_2.e().f();
            }
        }catch (Exception e){

        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // When switching activities inside the app, the incoming activity resumes before the
        // outgoing one stops, so this count only reaches 0 here when the app itself leaves the
        // screen.
        if (resumedCount == 0) {
            isAppForeground = false;
            // RoomServer always disconnects on going to background, but SocketThread stays
            // connected while AppConfig.isNotified() is true.
            RoomServer.getInstance().disconnect();
            if (!AppConfig.isNotified()) {
                SocketThread.getInstance().disconnect();// 关闭socket
            }
        }
        // Runs when no activity is started any more, independent of the resumed-count check above.
        if(startedCount == 0){
            if (e_2.e() != null && e_2.e().e()) {
                e_2.e().d();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
