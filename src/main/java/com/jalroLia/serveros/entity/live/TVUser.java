/*
 * Holds one user's live-room entry, with cover and face images, room ids, viewer and online
 * counts, stream url and a local isPlaying flag, behind plain getters and setters, and lets
 * Android pass it between components as a Parcelable. A Parcel stores values with no field names,
 * so writeToParcel and the TVUser(Parcel) constructor must handle the same thirteen values in the
 * same order. Fields outside that set come back as 0 or null after a round trip through a Parcel.
 * The no-argument constructor leaves everything at its Java defaults, so callers fill the object
 * through the setters.
 */
package com.jalroLia.serveros.entity.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalroLia.serveros.entity.SearchUserLiveBean;

import java.util.List;

public class TVUser  implements Parcelable {

       private String cover;
       private String face;
       private int is_friend;
       private int is_push;
       private int is_top;
       private int num;
       private String nickname;
       private String type;
       private int is_live;
       /**
        * List of SearchUserLiveBean entries. It is not written to the parcel, so a TVUser rebuilt
        * from a Parcel always has live == null.
        */
       private List<SearchUserLiveBean> live;
       private int online_num;
       /**
        * roomid and room_id further down are two separate fields with separate accessors. Only
        * roomid travels through the parcel, so getRoom_id() returns null on an unparceled copy.
        */
       private String roomid;
       private String skin;
       private int state;
       private int tv_id;
       private String uid;
       private String url;
       private String username;
       private String member_id;
       private String room_user_num;
       private String tournament_id;
       private String viewer;
       private int logout_timestamp;
       private String avatar;
       private String room_id;

       /**
        * False by default in both constructors. It is the only boolean field and goes through the
        * parcel as one byte, so the receiver sees the sender's playing state.
        */
       private boolean isPlaying = false;

    public String getAvatar() {
        return avatar;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    public int getIs_push() {
        return is_push;
    }

    public void setIs_push(int is_push) {
        this.is_push = is_push;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public List<SearchUserLiveBean> getLive() {
        return live;
    }

    public void setLive(List<SearchUserLiveBean> live) {
        this.live = live;
    }

    public int getOnline_num() {
        return online_num;
    }

    public void setOnline_num(int online_num) {
        this.online_num = online_num;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTv_id() {
        return tv_id;
    }

    public void setTv_id(int tv_id) {
        this.tv_id = tv_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getRoom_user_num() {
        return room_user_num;
    }

    public void setRoom_user_num(String room_user_num) {
        this.room_user_num = room_user_num;
    }

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getViewer() {
        return viewer;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Writes twelve strings and ints and then one byte, in a fixed order that TVUser(Parcel)
     * mirrors read for read. Any new field must be appended here and read at the same position
     * there, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        dest.writeString(this.face);
        dest.writeInt(this.online_num);
        dest.writeString(this.roomid);
        dest.writeInt(this.tv_id);
        dest.writeString(this.url);
        dest.writeString(this.username);
        dest.writeString(this.skin);
        dest.writeString(this.member_id);
        dest.writeString(this.room_user_num);
        dest.writeString(this.tournament_id);
        dest.writeString(this.viewer);
        // Written as 1 for true and 0 for false. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }

    /**
     * Android locates this factory by the name CREATOR when it unparcels a TVUser, so the field
     * must stay public, static and final.
     */
    public static final Creator<TVUser> CREATOR = new Creator<TVUser>() {
        @Override
        public TVUser createFromParcel(Parcel source) {
            return new TVUser(source);
        }

        @Override
        public TVUser[] newArray(int size) {
            // Returns an array of the given size filled with nulls. The framework fills it when it
            // unparcels arrays of TVUser.
            return new TVUser[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them. For example, swapping the cover
     * and face reads would silently swap the two images.
     */
    public TVUser(Parcel source) {
        // This assignment is overwritten by the last read below, so the final value always comes
        // from the parcel byte.
        isPlaying = false;
        this.cover = source.readString();
        this.face = source.readString();
        this.online_num = source.readInt();
        this.roomid = source.readString();
        this.tv_id = source.readInt();
        this.url = source.readString();
        this.username = source.readString();
        this.skin = source.readString();
        this.member_id = source.readString();
        this.room_user_num = source.readString();
        this.tournament_id = source.readString();
        this.viewer = source.readString();
        this.isPlaying = source.readByte() != 0;
    }

    /**
     * Every field stays null or 0 and isPlaying stays false until a setter is called.
     */
    public TVUser() {
        isPlaying = false;
    }

}
