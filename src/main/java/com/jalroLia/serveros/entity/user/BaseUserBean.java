/*
 * Holds one user's profile fields and lets the object be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor are a matched pair: they write and read the
 * same fields in the same order, and CREATOR calls that constructor to rebuild the object. Apart
 * from plain accessors, setSortLetters writes both sortLetters and letter, so the two differ only
 * after a direct setLetter call. The isChecked flag can be read and written under two names each.
 */
package com.jalroLia.serveros.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BaseUserBean implements Parcelable {
      /**
       * newArray only allocates an array of nulls of the requested size, and createFromParcel does
       * all the reading.
       */
      public static final Creator<BaseUserBean> CREATOR = new Creator<BaseUserBean>() {
            @Override
            public BaseUserBean createFromParcel(Parcel in) {
                  return new BaseUserBean(in);
            }

            @Override
            public BaseUserBean[] newArray(int size) {
                  return new BaseUserBean[size];
            }
      };
      /**
       * Boxed Long so it can be null; the parcel format stores an explicit presence byte for it.
       */
      private Long _id;//本地主键id

      private String uid;//用户id
      private String nickname;//用户昵称
      private String avatar;//头像
      private String remark;//用户备注
      private String sign;//签名
      private String sortLetters;//A-Z 排序
      private String username;
      private String letter;
      /**
       * getIsChecked and isChecked, setIsChecked and setChecked all share this one field.
       */
      private boolean isChecked = false;//是否选中
      /**
       * Neither written by writeToParcel nor read back, so a parcelled copy always has it false.
       */
      private boolean isGroupMenu;

      private int role;

      /**
       * Starts at 1 rather than 0; the parcel constructor overwrites it with the stored value.
       */
      private int country_type = 1;
      private String qiniu_url_1;
      private String qiniu_url_2;
      private int is_assistant;//是否 是助理账号 0=否 1=是

      private String state;//用户 状态值

      private int logout_timestamp;// 注销申请时间

      private String from_channel;

      public BaseUserBean() {
      }

      /**
       * Sets eleven fields. sortLetters, isChecked, isGroupMenu, role, country_type (still 1),
       * both qiniu_url fields and is_assistant keep their defaults.
       */
      public BaseUserBean(Long _id, String uid, String nickname, String avatar, String remark, String sign, String username, String letter, String state, int logout_timestamp, String from_channel) {
            this._id = _id;
            this.uid = uid;
            this.nickname = nickname;
            this.avatar = avatar;
            this.remark = remark;
            this.sign = sign;
            this.username = username;
            this.letter = letter;
            this.state = state;
            this.logout_timestamp = logout_timestamp;
            this.from_channel = from_channel;
      }

      /**
       * Must mirror writeToParcel step for step, because reading one field out of order shifts
       * every later read onto the wrong bytes. A first byte of 0 means _id was null and no long
       * follows, and any other byte means a long follows. For example, byte 1 then 42 gives _id =
       * 42.
       */
      public BaseUserBean(Parcel in) {
            if (in.readByte() == 0) {
                  _id = null;
            } else {
                  _id = in.readLong();
            }
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            remark = in.readString();
            sign = in.readString();
            sortLetters = in.readString();
            username = in.readString();
            letter = in.readString();
            // isChecked travels as a single byte, and any nonzero byte reads as true.
            isChecked = in.readByte() != 0;
            role = in.readInt();
            country_type = in.readInt();
            qiniu_url_1 = in.readString();
            qiniu_url_2 = in.readString();
            is_assistant = in.readInt();
            state = in.readString();
            logout_timestamp = in.readInt();
            from_channel = in.readString();
      }

      public String getAvatar() {
            return avatar;
      }

      public int getCountry_type() {
            return country_type;
      }

      public String getFrom_channel() {
            return from_channel;
      }

      public boolean getIsChecked() {
            return isChecked;
      }

      public int getIs_assistant() {
            return is_assistant;
      }

      public String getLetter() {
            return letter;
      }

      public int getLogout_timestamp() {
            return logout_timestamp;
      }

      public String getNickname() {
            return nickname;
      }

      public String getQiniu_url_1() {
            return qiniu_url_1;
      }

      public String getQiniu_url_2() {
            return qiniu_url_2;
      }

      public String getRemark() {
            return remark;
      }

      public int getRole() {
            return role;
      }

      public String getSign() {
            return sign;
      }

      public String getSortLetters() {
            return sortLetters;
      }

      public String getState() {
            return state;
      }

      public String getUid() {
            return uid;
      }

      public String getUsername() {
            return username;
      }

      public Long get_id() {
            return _id;
      }

      public boolean isChecked() {
            return isChecked;
      }

      public boolean isGroupMenu() {
            return isGroupMenu;
      }

      public void setAvatar(String avatar) {
            this.avatar = avatar;
      }

      public void setChecked(boolean checked) {
            isChecked = checked;
      }

      public void setCountry_type(int country_type) {
            this.country_type = country_type;
      }

      public void setFrom_channel(String from_channel) {
            this.from_channel = from_channel;
      }

      public void setGroupMenu(boolean groupMenu) {
            isGroupMenu = groupMenu;
      }

      public void setIsChecked(boolean checked) {
            isChecked = checked;
      }

      public void setIs_assistant(int is_assistant) {
            this.is_assistant = is_assistant;
      }

      public void setLetter(String letter) {
            this.letter = letter;
      }

      public void setLogout_timestamp(int logout_timestamp) {
            this.logout_timestamp = logout_timestamp;
      }

      public void setNickname(String nickname) {
            this.nickname = nickname;
      }

      public void setQiniu_url_1(String qiniu_url_1) {
            this.qiniu_url_1 = qiniu_url_1;
      }

      public void setQiniu_url_2(String qiniu_url_2) {
            this.qiniu_url_2 = qiniu_url_2;
      }

      public void setRemark(String remark) {
            this.remark = remark;
      }

      public void setRole(int role) {
            this.role = role;
      }

      public void setSign(String sign) {
            this.sign = sign;
      }

      /**
       * Also overwrites letter, so after setSortLetters("B") both getSortLetters and getLetter
       * return "B".
       */
      public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
            this.letter = sortLetters;
      }

      public void setState(String state) {
            this.state = state;
      }

      public void setUid(String uid) {
            this.uid = uid;
      }

      public void setUsername(String username) {
            this.username = username;
      }

      public void set_id(Long _id) {
            this._id = _id;
      }

      @Override
      public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
            // Writes a presence byte first, either 1 followed by the long or 0 alone for null, so
            // the reader can tell a null _id apart from any stored number.
            if (_id == null) {
                  dest.writeByte((byte) 0);
            } else {
                  dest.writeByte((byte) 1);
                  dest.writeLong(_id);
            }
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeString(avatar);
            dest.writeString(remark);
            dest.writeString(sign);
            dest.writeString(sortLetters);
            dest.writeString(username);
            dest.writeString(letter);
            // The boolean is written as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (isChecked ? 1 : 0));
            dest.writeInt(role);
            dest.writeInt(country_type);
            dest.writeString(qiniu_url_1);
            dest.writeString(qiniu_url_2);
            dest.writeInt(is_assistant);
            dest.writeString(state);
            dest.writeInt(logout_timestamp);
            // from_channel is the last item written, so the reader must also take it last.
            dest.writeString(from_channel);
      }
}
