/*
 * Represents one chat message or conversation entry: ids, sender and receiver, content and its
 * type, timestamps, unread count, group data and local state such as playback, selection and
 * resend flags. fastjson2 maps it to JSON, and Android passes it between components as a
 * Parcelable. Annotations remap two JSON keys: from also accepts sender_id, and from_channel also
 * accepts from_from_channel. The 39-argument constructor, writeToParcel and the Parcel constructor
 * each cover a different subset of the fields, so a value set along one path may not survive
 * another.
 */
package com.jalroLia.serveros.entity.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson2.annotation.JSONField;

public class MsgBean implements Parcelable {

    /**
     * A nullable Long, unlike the primitive fields, so writeToParcel writes a presence byte before
     * the value.
     */
    private Long id;
    private String key;
    private String mid;//聊天消息id
    private String avatar;//头像
    private String content;//消息内容
    /**
     * When fastjson2 parses JSON, it fills this field from a sender_id key as well as from the
     * field's own key.
     */
    @JSONField(alternateNames = "sender_id")
    private String from;//消息发送方的唯一标识
    private String sub_type;//消息子类型
    private int timestamp;//时间戳
    private int msgStatus;//消息状态
    private String content_type;//消息类型
    /**
     * Set only through setPlay. The constructor does not take it, but the parcel carries it as a
     * byte.
     */
    private boolean isPlay;
    private int unread_count;//消息未读数
    private String type;
    private String name;
    private String nickname;
    private String remark;
    private int is_top;
    private int is_disturb;
    private int orientation;
    private String localAudioPath;
    private int is_owner;
    private String from_name;
    private boolean isSelf;//自己的消息
    private String to;//消息接受方的唯一标识
    private String uid;//用户id
    private int time;
    private boolean isAnchor;//主播
    private boolean isAssistant;//助理
    private boolean isRead;
    private boolean isFileExist;//文件是否存在
    /**
     * The long constructor does not take gid, but the parcel writes and reads it, so it survives a
     * round trip.
     */
    private String gid;//群id
    private String to_avatar;
    private String to_name;
    private boolean isManager;//是否是管理员
    private int identity;
    /**
     * A different field from groupName below, and each has its own getter. The parcel carries only
     * this lowercase groupname, while the long constructor fills only groupName.
     */
    private String groupname;//群名
    private String compressPath;//文件压缩路径
    private int role;
    private String from_avatar;
    private String from_name_remark;
    /**
     * Filled by the long constructor but absent from the parcel, so an unparceled message returns
     * null from getGroupName().
     */
    private String groupName;
    /**
     * Defaults to true. The Parcel constructor never reads this field, so the initializer's true
     * is what an unparceled message reports, whatever the sender had.
     */
    private boolean isVoicePlay = true;//语音是否播放
    private String quote;

    /**
     * Starts false. It is in neither the long constructor nor the parcel, so it is always false on
     * a fresh or unparceled instance until setChecked runs.
     */
    private boolean isChecked = false;
    private boolean isReSending;//是否是重新发送的消息
    private String sendId;//发出去的消息id
    private int verifyStatus;
    private boolean isCustomServer;//是否是客服
    private String verify;
    private int isAutoClean;
    private String from_name_ios;
    /**
     * The JSON key is fixed as from_channel, and a from_from_channel key fills the same field. A
     * value set here does reach the parcel.
     */
    @JSONField(alternateNames = "from_from_channel", name = "from_channel")
    private String from_channel;
    private int isBlack;
    private int beBlack;
    /**
     * Reachable only through setRevoked_at and JSON. The constructor and parcel both skip it, so
     * it reads 0 after parceling.
     */
    private int revoked_at;
    private String roomId;

    /**
     * Assigns its 39 arguments to fields of the same names in order. The other 17 fields keep
     * their defaults: isPlay, isSelf, uid, time, isAnchor, isAssistant, isFileExist, gid,
     * isManager, groupname, isChecked, isReSending, isCustomServer, verify, from_name_ios,
     * revoked_at and roomId. Because the order is positional, two adjacent String or int arguments
     * can be swapped without any compile error.
     */
    public MsgBean(Long id, String key, String mid, String avatar, String content,
            String from, String sub_type, int timestamp, int msgStatus,
            String content_type, int unread_count, String type, String name,
            String nickname, String remark, int is_top, int is_disturb,
            int orientation, String localAudioPath, int is_owner, String from_avatar,
            String from_name, String to, boolean isRead, boolean isVoicePlay,
            String quote, String to_avatar, String to_name, String groupName,
            String from_name_remark, String sendId, int verifyStatus, int isAutoClean,
            int identity, String compressPath, int role, String from_channel,
            int isBlack, int beBlack) {
        this.id = id;
        this.key = key;
        this.mid = mid;
        this.avatar = avatar;
        this.content = content;
        this.from = from;
        this.sub_type = sub_type;
        this.timestamp = timestamp;
        this.msgStatus = msgStatus;
        this.content_type = content_type;
        this.unread_count = unread_count;
        this.type = type;
        this.name = name;
        this.nickname = nickname;
        this.remark = remark;
        this.is_top = is_top;
        this.is_disturb = is_disturb;
        this.orientation = orientation;
        this.localAudioPath = localAudioPath;
        this.is_owner = is_owner;
        this.from_avatar = from_avatar;
        this.from_name = from_name;
        this.to = to;
        this.isRead = isRead;
        this.isVoicePlay = isVoicePlay;
        this.quote = quote;
        this.to_avatar = to_avatar;
        this.to_name = to_name;
        this.groupName = groupName;
        this.from_name_remark = from_name_remark;
        this.sendId = sendId;
        this.verifyStatus = verifyStatus;
        this.isAutoClean = isAutoClean;
        this.identity = identity;
        this.compressPath = compressPath;
        this.role = role;
        this.from_channel = from_channel;
        this.isBlack = isBlack;
        this.beBlack = beBlack;
    }

    /**
     * Used by JSON parsing and by code that builds a message with setters. Fields start at null, 0
     * or false, except isVoicePlay, which starts true.
     */
    public MsgBean() {
    }

    public String getAvatar() {
        return this.avatar;
    }

    public int getBeBlack() {
        return this.beBlack;
    }

    public String getCompressPath() {
        return this.compressPath;
    }

    public String getContent() {
        return this.content;
    }

    public String getContent_type() {
        return this.content_type;
    }

    public String getFrom() {
        return this.from;
    }

    public String getFrom_avatar() {
        return this.from_avatar;
    }

    public String getFrom_channel() {
        return this.from_channel;
    }

    public String getFrom_name() {
        return this.from_name;
    }

    public String getFrom_name_ios() {
        return this.from_name_ios;
    }

    public String getFrom_name_remark() {
        return this.from_name_remark;
    }

    public String getGid() {
        return this.gid;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getGroupname() {
        return this.groupname;
    }

    public Long getId() {
        return this.id;
    }

    public int getIdentity() {
        return this.identity;
    }

    public int getIsAutoClean() {
        return this.isAutoClean;
    }

    public int getIsBlack() {
        return this.isBlack;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    public boolean getIsVoicePlay() {
        return this.isVoicePlay;
    }

    public int getIs_disturb() {
        return this.is_disturb;
    }

    public int getIs_owner() {
        return this.is_owner;
    }

    public int getIs_top() {
        return this.is_top;
    }

    public String getKey() {
        return this.key;
    }

    public String getLocalAudioPath() {
        return this.localAudioPath;
    }

    public String getMid() {
        return this.mid;
    }

    public int getMsgStatus() {
        return this.msgStatus;
    }

    public String getName() {
        return this.name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public String getQuote() {
        return this.quote;
    }

    public String getRemark() {
        return this.remark;
    }

    public int getRevoked_at() {
        return this.revoked_at;
    }

    public int getRole() {
        return this.role;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSendId() {
        return this.sendId;
    }

    public String getSub_type() {
        return this.sub_type;
    }

    public int getTime() {
        return this.time;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public String getTo() {
        return this.to;
    }

    public String getTo_avatar() {
        return this.to_avatar;
    }

    public String getTo_name() {
        return this.to_name;
    }

    public String getType() {
        return this.type;
    }

    public String getUid() {
        return this.uid;
    }

    public int getUnread_count() {
        return this.unread_count;
    }

    public String getVerify() {
        return this.verify;
    }

    public int getVerifyStatus() {
        return this.verifyStatus;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public boolean isAssistant() {
        return isAssistant;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isCustomServer() {
        return this.isCustomServer;
    }

    public boolean isFileExist() {
        return isFileExist;
    }

    public boolean isManager() {
        return isManager;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isReSending() {
        return this.isReSending;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBeBlack(int beBlack) {
        this.beBlack = beBlack;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setCustomServer(boolean customServer) {
        isCustomServer = customServer;
    }

    public void setFileExist(boolean fileExist) {
        isFileExist = fileExist;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public void setFrom_name_ios(String from_name_ios) {
        this.from_name_ios = from_name_ios;
    }

    public void setFrom_name_remark(String from_name_remark) {
        this.from_name_remark = from_name_remark;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setIsAutoClean(int isAutoClean) {
        this.isAutoClean = isAutoClean;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsVoicePlay(boolean isVoicePlay) {
        this.isVoicePlay = isVoicePlay;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public void setIs_owner(int is_owner) {
        this.is_owner = is_owner;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalAudioPath(String localAudioPath) {
        this.localAudioPath = localAudioPath;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setReSending(boolean reSending) {
        isReSending = reSending;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRevoked_at(int revoked_at) {
        this.revoked_at = revoked_at;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /**
     * The parcel holds no file descriptors, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 34 of the 56 fields in a fixed order that MsgBean(Parcel) must read back identically.
     * The skipped fields return to their defaults on the other side: isSelf, isAnchor,
     * isAssistant, isFileExist, isManager, identity, compressPath, role, from_name_remark,
     * groupName, isVoicePlay, quote, isChecked, isReSending, sendId, verifyStatus, isCustomServer,
     * verify, isAutoClean, from_name_ios, revoked_at and roomId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte first. With id 42 the parcel gets 1 and then the long 42, and
        // with null it gets only 0. The reader checks that byte before reading a long; without it,
        // later reads would be misaligned.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeString(this.key);
        dest.writeString(this.mid);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeString(this.from);
        dest.writeString(this.sub_type);
        dest.writeInt(this.timestamp);
        dest.writeInt(this.msgStatus);
        dest.writeString(this.content_type);
        // The boolean is stored as a byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isPlay ? 1 : 0));
        dest.writeInt(this.unread_count);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.remark);
        dest.writeInt(this.is_top);
        dest.writeInt(this.is_disturb);
        dest.writeInt(this.orientation);
        dest.writeString(this.localAudioPath);
        dest.writeInt(this.is_owner);
        dest.writeString(this.from_avatar);
        dest.writeString(this.from_name);
        dest.writeString(this.to);
        // isRead sits between to and gid in the sequence. Moving it on only one side would shift
        // every later value.
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(this.gid);
        dest.writeString(this.to_avatar);
        dest.writeString(this.to_name);
        // Writes the lowercase groupname, not groupName.
        dest.writeString(this.groupname);
        dest.writeString(this.uid);
        dest.writeInt(this.time);
        // The last three values are from_channel and the two int counters. New fields should be
        // appended after beBlack on both sides.
        dest.writeString(this.from_channel);
        dest.writeInt(this.isBlack);
        dest.writeInt(this.beBlack);
    }

    /**
     * Field initializers run before this body, so isVoicePlay is already true and isChecked false
     * when the reads begin.
     */
    public MsgBean(Parcel in) {
        // If the flag byte is 0, no long follows and id stays null. Otherwise the next eight bytes
        // are the id.
        this.id = in.readByte() == 0 ? null : in.readLong();
        this.key = in.readString();
        this.mid = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.from = in.readString();
        this.sub_type = in.readString();
        this.timestamp = in.readInt();
        this.msgStatus = in.readInt();
        this.content_type = in.readString();
        this.isPlay = in.readByte() != 0;
        this.unread_count = in.readInt();
        this.type = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        this.remark = in.readString();
        this.is_top = in.readInt();
        this.is_disturb = in.readInt();
        this.orientation = in.readInt();
        this.localAudioPath = in.readString();
        this.is_owner = in.readInt();
        this.from_avatar = in.readString();
        this.from_name = in.readString();
        this.to = in.readString();
        this.isRead = in.readByte() != 0;
        this.gid = in.readString();
        this.to_avatar = in.readString();
        this.to_name = in.readString();
        this.groupname = in.readString();
        this.uid = in.readString();
        this.time = in.readInt();
        this.from_channel = in.readString();
        this.isBlack = in.readInt();
        // The last read must match the last write. Any bytes left over or missing would misalign
        // data that follows this object in a shared parcel.
        this.beBlack = in.readInt();
    }

    /**
     * Android looks this factory up by the name CREATOR when it unparcels MsgBean values,
     * including inside lists.
     */
    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel source) {
            return new MsgBean(source);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };

}
