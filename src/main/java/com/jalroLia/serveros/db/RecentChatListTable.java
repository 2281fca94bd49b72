/*
 * Represents one entry in the recent chat list. It is Java-serializable and mapped to and from
 * JSON by fastjson2 through field annotations. rowId, listId, legacyBean, updateTime and selected
 * are excluded from JSON in both directions. Several fields also accept the alternate key names
 * the server sends. restoreLegacy copies values from a RecentChatBean into an existing row,
 * keeping its own identity fields.
 */
package com.jalroLia.serveros.db;

import androidx.annotation.Keep;

import com.jalroLia.serveros.entity.msg.RecentChatBean;

import com.alibaba.fastjson2.annotation.JSONField;

import java.io.Serializable;

@Keep
public class RecentChatListTable implements Serializable {

    /**
     * Fixed at 1L. Changing it makes Java deserialization of bytes written before the change fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Excluded from JSON only. The field is not transient, so it is still part of Java
     * serialization.
     */
    @JSONField(serialize = false, deserialize = false)
    private Long rowId;
    @JSONField(serialize = false, deserialize = false)
    private String listId;
    @JSONField(serialize = false, deserialize = false)
    private String legacyBean;
    @JSONField(serialize = false, deserialize = false)
    private long updateTime;
    private int role;
    private String avatar;
    /**
     * When reading, the value can arrive under last_message_content as well as content.
     */
    @JSONField(alternateNames = {"last_message_content"})
    private String content;
    private String from;
    private String sub_type;
    /*接口返回的是 last_message_time*/
    @JSONField(alternateNames = {"last_message_time"})
    private int timestamp;
    /*接口返回的是 last_message_type*/
    @JSONField(alternateNames = {"last_message_type"})
    private String content_type;
    private int unread_count;
    private String type;
    /*接口返回的是 groupname*/
    @JSONField(alternateNames = {"groupname"})
    private String name;
    /**
     * A JSON object that carries uid or gid instead of id still fills this field, so one field
     * holds either a user id or a group id.
     */
    @JSONField(alternateNames = {"uid", "gid"})
    private String id;
    private String nickname;
    private String remark;
    private int is_top;
    //是否屏蔽消息
    private int is_disturb;
    /*接口返回的是 last_mid*/
    @JSONField(alternateNames = {"last_mid"})
    private String mid;
    //置顶操作时的时间戳
    private long topTime;
    //是否是强提醒
    @JSONField(name = "isRemind", alternateNames = {"remind"})
    private boolean isRemind;
    private String draft;
    private String verify;

    private String readMid;
    //在线状态
    private int isOnline = 0;
    /*标识线下*/
    private String from_channel;

    /**
     * Excluded from JSON but not transient, so Java serialization still carries it.
     */
    @JSONField(deserialize = false, serialize = false)
    private boolean selected = false;

    private String fromUserName;
    /**
     * Written as readAudio and read from readAudio or isReadAudio.
     */
    @JSONField(name = "readAudio", alternateNames = {"isReadAudio"})
    private boolean isReadAudio = false;

    /**
     * Takes every field except selected, which keeps its false default. verify and readMid come
     * after isReadAudio in the argument list even though they are declared earlier.
     */
    public RecentChatListTable(Long rowId, String listId, String legacyBean, long updateTime,
                               int role, String avatar, String content, String from, String sub_type,
                               int timestamp, String content_type, int unread_count, String type,
                               String name, String id, String nickname, String remark, int is_top,
                               int is_disturb, String mid, long topTime, boolean isRemind,
                               String draft, int isOnline, String fromUserName, boolean isReadAudio, String verify, String readMid, String from_channel) {
        this.rowId = rowId;
        this.listId = listId;
        this.legacyBean = legacyBean;
        this.updateTime = updateTime;
        this.role = role;
        this.avatar = avatar;
        this.content = content;
        this.from = from;
        this.sub_type = sub_type;
        this.timestamp = timestamp;
        this.content_type = content_type;
        this.unread_count = unread_count;
        this.type = type;
        this.name = name;
        this.id = id;
        this.nickname = nickname;
        this.remark = remark;
        this.is_top = is_top;
        this.is_disturb = is_disturb;
        this.mid = mid;
        this.topTime = topTime;
        this.isRemind = isRemind;
        this.draft = draft;
        this.isOnline = isOnline;
        this.fromUserName = fromUserName;
        this.isReadAudio = isReadAudio;
        this.verify = verify;
        this.readMid = readMid;
        this.from_channel = from_channel;
    }

    public RecentChatListTable() {
    }

    /**
     * Overwrites this row's chat fields from the given bean, which must not be null. rowId,
     * listId, legacyBean, updateTime and selected are left untouched, so the row keeps its own
     * identity.
     */
    public void restoreLegacy(RecentChatBean recentChatBean) {
        /*用户类型*/
        //已有值时不覆盖
        if (this.role == 0) this.role = recentChatBean.getRole();

        // Every field from here on is copied unconditionally, so a null string or a 0 in the bean
        // replaces a value already stored here.
        this.avatar = recentChatBean.getAvatar();
        this.content = recentChatBean.getContent();
        this.from = recentChatBean.getFrom();
        this.sub_type = recentChatBean.getSub_type();
        this.timestamp = recentChatBean.getTimestamp();
        this.content_type = recentChatBean.getContent_type();
        this.unread_count = recentChatBean.getUnread_count();
        this.type = recentChatBean.getType();
        this.name = recentChatBean.getName();
        this.id = recentChatBean.getId();
        this.nickname = recentChatBean.getNickname();
        this.remark = recentChatBean.getRemark();
        this.is_top = recentChatBean.getIs_top();
        this.is_disturb = recentChatBean.getIs_disturb();
        this.mid = recentChatBean.getMid();
        this.topTime = recentChatBean.getTopTime();
        this.isRemind = recentChatBean.isRemind();
        this.draft = recentChatBean.getDraft();
        this.isOnline = recentChatBean.getIsOnline();
        this.fromUserName = recentChatBean.getFromUserName();
        this.isReadAudio = recentChatBean.isReadAudio();
        this.verify = recentChatBean.getVerify();
        this.readMid = recentChatBean.getReadMid();
        this.from_channel = recentChatBean.getFrom_channel();
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getLegacyBean() {
        return legacyBean;
    }

    public void setLegacyBean(String legacyBean) {
        this.legacyBean = legacyBean;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    /**
     * The accessors use the Is prefix. The JSON key is still fixed by the field annotation.
     */
    public void setIsRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Returns the field that is serialized as readAudio.
     */
    public boolean getIsReadAudio() {
        return this.isReadAudio;
    }

    public void setIsReadAudio(boolean isReadAudio) {
        this.isReadAudio = isReadAudio;
    }

    public boolean getIsRemind() {
        return this.isRemind;
    }

    public String getFrom_channel() {
        return from_channel;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getReadMid() {
        return readMid;
    }

    public void setReadMid(String readMid) {
        this.readMid = readMid;
    }
}
