/*
 * Serializable holder for one entry of a recent-chat list: the peer or group ids, the last
 * message's content, type, time and id, the unread count, mute and pin flags, and local flags for
 * selection, reminders and played audio. Most accessors are plain, but seven setters also copy
 * their value into a second field, so both naming styles can be read through one set of getters.
 * Because id, name, content, content_type, timestamp and mid can each be written by two or three
 * setters, the setter called last decides their value.
 */
package com.jalroLia.serveros.entity.msg;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Keep tells the Android build not to strip this class when the code is minified.
 */
@Keep
@Deprecated
public class RecentChatBean implements Serializable {


    /**
     * Fixed so that data serialized earlier still matches this class; changing it makes Java
     * serialization reject that data when reading it back.
     */
    private static final long serialVersionUID = 1L;
    private boolean isSelected = false;
    private String sub_type;
    private String last_message_type;//上条消息类型
    /**
     * Stored as a long, unlike the int times below, and written only through setTopTime; no other
     * setter touches it.
     */
    private long topTime;

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    /**
     * Written by setId, setGid and setUid. For example, setUid("7") followed by setGid("9") leaves
     * id as "9".
     */
    private String id;
    /**
     * Written by setMid and also by setLast_mid.
     */
    private String mid;
    private String from_channel;
    private String remark;
    private String verify;
    /**
     * Also overwritten whenever setLast_message_content runs.
     */
    private String content;//最后一条消息
    /**
     * Overwritten whenever setLast_message_type runs.
     */
    private String content_type;
    private String type;
    private String uid;
    /**
     * Overwritten whenever setGroupname runs, so a group name replaces any earlier name.
     */
    private String name;
    /**
     * Overwritten by setLast_message_time with the same int value.
     */
    private int timestamp;//最后一条消息时间
    private String gid;
    private String avatar;
    private String draft;
    private String fromUserName;
    private String from;
    private String last_message_content;//最后一条消息
    private String nickname;
    private String last_mid;
    private String readMid;//上次读过的最大mid
    private int last_message_time;//最后一条消息时间
    private int unread_count;
    private int is_disturb;//是否开启免打扰，0不开启，1开启
    private int is_top;//是否置顶，0不置顶，1置顶
    private String groupname;
    /**
     * Starts at 0 and changes only through setIsOnline.
     */
    private int isOnline = 0;
    private int role;
    private boolean isRemind; //是否提醒
    private boolean isReadAudio = false; //是否已读语音

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getDraft() {
        return draft;
    }

    public String getFrom() {
        return from;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFrom_channel() {
        return from_channel;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getId() {
        return id;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getLast_message_content() {
        return last_message_content;
    }

    public int getLast_message_time() {
        return last_message_time;
    }

    public String getLast_message_type() {
        return last_message_type;
    }

    public String getLast_mid() {
        return last_mid;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReadMid() {
        return readMid;
    }

    public String getRemark() {
        return remark;
    }

    public int getRole() {
        return role;
    }

    public String getSub_type() {
        return sub_type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public String getVerify() {
        return verify;
    }

    public boolean isReadAudio() {
        return isReadAudio;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }

    /**
     * Also makes the group id the entry's id, replacing any id set before by setId or setUid.
     */
    public void setGid(String gid) {
        this.gid = gid;
        this.id = gid;

    }

    /**
     * Copies the group name into name, so getName works for group entries as well.
     */
    public void setGroupname(String groupname) {
        this.groupname = groupname;
        this.name = groupname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    /**
     * Mirrors the text into content, so getContent and getLast_message_content agree until
     * setContent is called on its own.
     */
    public void setLast_message_content(String last_message_content) {
        this.last_message_content = last_message_content;
        this.content = last_message_content;
    }

    /**
     * Mirrors the time into timestamp; both stay int values.
     */
    public void setLast_message_time(int last_message_time) {
        this.last_message_time = last_message_time;
        this.timestamp = last_message_time;
    }

    /**
     * Mirrors the type into content_type.
     */
    public void setLast_message_type(String last_message_type) {
        this.last_message_type = last_message_type;
        this.content_type = last_message_type;
    }

    /**
     * Mirrors the id into mid, so getMid returns the last message's id after this call.
     */
    public void setLast_mid(String last_mid) {
        this.last_mid = last_mid;
        this.mid = last_mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReadAudio(boolean readAudio) {
        isReadAudio = readAudio;
    }

    public void setReadMid(String readMid) {
        this.readMid = readMid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Also makes the user id the entry's id; a later setGid or setId replaces it.
     */
    public void setUid(String uid) {
        this.uid = uid;
        this.id = uid;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
