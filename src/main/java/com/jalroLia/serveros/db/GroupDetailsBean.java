/*
 * Holds one group's details in a mutable bean that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must read and write the same fields in the
 * same order and with the same types. Fields they skip, such as role, owner_uid, managerId,
 * nearbyNoticeMid, the agora fields, voice_list, letter, num, is_focused, voice_state and
 * isChecked, come back from a parcel as Java defaults. setAgora_user_list keeps the raw JSON
 * string and fills agoraList from it.
 */
package com.jalroLia.serveros.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson2.JSON;

import java.util.List;

/**
 * 群组信息
 */
@Keep
public class GroupDetailsBean implements Parcelable {

    /**
     * Boxed so it can be null; writeToParcel sends a presence byte before it so a null id survives
     * the round trip.
     */
    private Long id;
    private String gid;
    private String groupname;
    private String avatar;
    private String uid;
    private String state;
    private int timestamp;
    private String remark;
    private String groupnotice;
    private String gaccount;
    private String qrcode;
    private String add_friend;
    private int is_top;
    private int agree_join;
    private int is_disturb;
    /**
     * A separate field from gaccount. Both are set by the full constructor and parceled in their
     * own slots, so neither one stands in for the other.
     */
    private String gacount;
    private String user_remark;
    private String groupMemberName;
    private String groupMemberRemark;
    private String managerId;

    // 群员数量
    private int total;
    // 是否为群主
    private boolean is_owner;
    // 禁言
    private int forbid_talk;

    // 申请加群请求发送人数
    private int apply_count;

    //编号
    private int num;

    private int voice_state;

    /**
     * Not written to the parcel, so a bean rebuilt from a Parcel always starts unchecked.
     */
    private boolean isChecked;
    //头像名称
    private String letter;

    private int role;

    // 是否特别关注
    private int is_focused;

    private String owner_uid;

    /**
     * Raw JSON text. Its setter also fills agoraList, so assigning this field directly would leave
     * the two out of step.
     */
    private String agora_user_list;
    private String agora_uid_token;
    /**
     * Normally filled by setAgora_user_list but can also be set on its own. It is not parceled.
     */
    private List<String> agoraList;
    private List<String> voice_list;
    private String groupFriendRemark;

    private String nearbyNoticeMid;

    private String name;
    private String from_channel;

    /**
     * Not parceled; the Parcel constructor resets it to false.
     */
    private boolean isSelected = false;

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getGroupFriendRemark() {
        return groupFriendRemark;
    }

    public void setGroupFriendRemark(String groupFriendRemark) {
        this.groupFriendRemark = groupFriendRemark;
    }

    public String getGroupMemberName() {
        return groupMemberName;
    }

    public void setGroupMemberName(String groupMemberName) {
        this.groupMemberName = groupMemberName;
    }

    public String getGroupMemberRemark() {
        return groupMemberRemark;
    }

    public void setGroupMemberRemark(String groupMemberRemark) {
        this.groupMemberRemark = groupMemberRemark;
    }

    public String getAgora_user_list() {
        return agora_user_list;
    }

    /**
     * Always stores the raw string first, then parses only a non-empty value other than "[]". For
     * example, ["a","b"] yields a two-element list. For null, "" or "[]", agoraList keeps whatever
     * it held before. A parse failure prints a stack trace, leaves agoraList unchanged and keeps
     * the raw string.
     */
    public void setAgora_user_list(String agora_user_list) {
        this.agora_user_list = agora_user_list;
        if (!TextUtils.isEmpty(agora_user_list) && !agora_user_list.equals("[]")) {
            try {
                // fastjson2 turns each array element into a String, so numeric ids in the JSON
                // arrive as their text.
                setAgoraList(JSON.parseArray(agora_user_list, String.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getIs_focused() {
        return is_focused;
    }

    public void setIs_focused(int is_focused) {
        this.is_focused = is_focused;
    }

    public String getAgora_uid_token() {
        return agora_uid_token;

    }

    public void setAgora_uid_token(String agora_uid_token) {
        this.agora_uid_token = agora_uid_token;
    }

    public List<String> getAgoraList() {
        return agoraList;
    }

    public void setAgoraList(List<String> agoraList) {
        this.agoraList = agoraList;
    }

    public List<String> getVoice_list() {
        return voice_list;
    }

    public void setVoice_list(List<String> voice_list) {
        this.voice_list = voice_list;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }


    public int getVoice_state() {
        return voice_state;
    }

    public void setVoice_state(int voice_state) {
        this.voice_state = voice_state;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Long getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setId(Long id) {
        this.id = id;

    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupnotice() {
        return groupnotice;
    }

    public void setGroupnotice(String groupnotice) {
        this.groupnotice = groupnotice;
    }

    public String getGaccount() {
        return gaccount;
    }

    public void setGaccount(String gaccount) {
        this.gaccount = gaccount;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getAdd_friend() {
        return add_friend;
    }

    public void setAdd_friend(String add_friend) {
        this.add_friend = add_friend;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getAgree_join() {
        return agree_join;
    }

    public void setAgree_join(int agree_join) {
        this.agree_join = agree_join;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public String getGacount() {
        return gacount;
    }

    public void setGacount(String gacount) {
        this.gacount = gacount;
    }

    /**
     * The getter keeps the get prefix rather than is, matching setIs_owner.
     */
    public boolean getIs_owner() {
        return is_owner;
    }

    public int getForbid_talk() {
        return forbid_talk;
    }

    public void setForbid_talk(int forbid_talk) {
        this.forbid_talk = forbid_talk;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getApply_count() {
        return apply_count;
    }

    public void setApply_count(int apply_count) {
        this.apply_count = apply_count;
    }

    public String getNearbyNoticeMid() {
        return nearbyNoticeMid;
    }

    public void setNearbyNoticeMid(String nearbyNoticeMid) {
        this.nearbyNoticeMid = nearbyNoticeMid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrom_channel() {
        return from_channel;
    }

    public void setFrom_channel(String from_channel) {
        this.from_channel = from_channel;
    }

    /**
     * Fills the group and membership fields. apply_count, name, from_channel, the agora fields and
     * the display-only fields stay at their defaults. The parameter order differs from the field
     * order, so callers must pass arguments by position carefully.
     */
    public GroupDetailsBean(Long id, String gid, String groupname, String avatar, String uid,
                            String state, int timestamp, String remark, String groupnotice, String gaccount,
                            String qrcode, String add_friend, int is_top, int agree_join, int is_disturb,
                            String gacount, boolean is_owner, int forbid_talk, String user_remark,
                            int total, String groupMemberName, String groupMemberRemark,
                            String groupFriendRemark, int role, String owner_uid, String nearbyNoticeMid, String managerId) {
        this.id = id;
        this.gid = gid;
        this.groupname = groupname;
        this.avatar = avatar;
        this.uid = uid;
        this.state = state;
        this.timestamp = timestamp;
        this.remark = remark;
        this.groupnotice = groupnotice;
        this.gaccount = gaccount;
        this.qrcode = qrcode;
        this.add_friend = add_friend;
        this.is_top = is_top;
        this.agree_join = agree_join;
        this.is_disturb = is_disturb;
        this.gacount = gacount;
        this.is_owner = is_owner;
        this.forbid_talk = forbid_talk;
        this.user_remark = user_remark;
        this.total = total;
        this.groupMemberName = groupMemberName;
        this.groupMemberRemark = groupMemberRemark;
        this.groupFriendRemark = groupFriendRemark;
        this.role = role;
        this.owner_uid = owner_uid;
        this.nearbyNoticeMid = nearbyNoticeMid;
        this.managerId = managerId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte flag tells the reader whether a long follows; 0 means null and 1 means a value
        // is present.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeString(this.gid);
        dest.writeString(this.groupname);
        dest.writeString(this.avatar);
        dest.writeString(this.uid);
        dest.writeString(this.state);
        dest.writeInt(this.timestamp);
        dest.writeString(this.remark);
        dest.writeString(this.groupnotice);
        dest.writeString(this.gaccount);
        dest.writeString(this.qrcode);
        dest.writeString(this.add_friend);
        dest.writeInt(this.is_top);
        dest.writeInt(this.agree_join);
        dest.writeInt(this.is_disturb);
        dest.writeString(this.gacount);
        // The boolean is stored as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.is_owner ? (byte) 1 : (byte) 0);
        dest.writeInt(this.forbid_talk);
        // apply_count is parceled but is not a parameter of the full constructor.
        dest.writeInt(this.apply_count);
        dest.writeString(this.user_remark);
        dest.writeInt(this.total);
        dest.writeString(this.groupMemberName);
        dest.writeString(this.groupMemberRemark);
        dest.writeString(this.groupFriendRemark);
        // name and from_channel are written last. A new field must be added at the same position
        // here and in the Parcel constructor, or every later read shifts.
        dest.writeString(this.name);
        dest.writeString(this.from_channel);
    }


    /**
     * Leaves every field at its Java default.
     */
    public GroupDetailsBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A type or order mismatch
     * corrupts every field after it rather than failing at once.
     */
    public GroupDetailsBean(Parcel in) {
        // Repeats the field initializer so a parceled copy never arrives selected.
        this.isSelected = false;
        // Mirrors the presence byte written before id.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.gid = in.readString();
        this.groupname = in.readString();
        this.avatar = in.readString();
        this.uid = in.readString();
        this.state = in.readString();
        this.timestamp = in.readInt();
        this.remark = in.readString();
        this.groupnotice = in.readString();
        this.gaccount = in.readString();
        this.qrcode = in.readString();
        this.add_friend = in.readString();
        this.is_top = in.readInt();
        this.agree_join = in.readInt();
        this.is_disturb = in.readInt();
        this.gacount = in.readString();
        // Any non-zero byte decodes as true.
        this.is_owner = in.readByte() != 0;
        this.forbid_talk = in.readInt();
        this.apply_count = in.readInt();
        this.user_remark = in.readString();
        this.total = in.readInt();
        this.groupMemberName = in.readString();
        this.groupMemberRemark = in.readString();
        this.groupFriendRemark = in.readString();
        this.name = in.readString();
        this.from_channel = in.readString();
    }

    /**
     * The Parcelable contract needs this static CREATOR. createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<GroupDetailsBean> CREATOR = new Creator<GroupDetailsBean>() {
        @Override
        public GroupDetailsBean createFromParcel(Parcel source) {
            return new GroupDetailsBean(source);
        }

        @Override
        public GroupDetailsBean[] newArray(int size) {
            return new GroupDetailsBean[size];
        }
    };
}
