/*
 * Extends the base user profile with account, relation and count fields and with nested tag,
 * points and limits objects. Each field gets plain accessors, and one field carries a fastjson2
 * name mapping. The only logic is the constructor that copies five basic fields from an existing
 * BaseUserBean. The class adds Serializable and leaves the inherited Parcelable methods unchanged.
 */
package com.jalroLia.serveros.entity.user;

import com.jalroLia.serveros.entity.Limits;
import com.jalroLia.serveros.entity.TagTemp;
import com.jalroLia.serveros.entity.UserPointsInfo;

import com.alibaba.fastjson2.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ExtUserBean extends BaseUserBean implements Serializable {
      /**
       * Fixed at 1; Java serialization rejects a stream whose stored version differs from this
       * value.
       */
      private static final long serialVersionUID = 1L;
      private String account_state;
      /**
       * be_black and is_black are int flags, not booleans, so any int passed to their setters is
       * kept as given.
       */
      private int be_black;//是否被拉黑 0否 1是
      private int clear_msg;

      private String client_type;
      private String client_type_text;
      private String code;
      private String f_desc;
      /**
       * fans_count and follow_count are ints that default to 0; no bounds are enforced, so
       * negative counts are kept as given.
       */
      private int fans_count;//粉丝数
      private int follow_count;//关注数
      /**
       * is_allow and is_friend are booleans that default to false, unlike the int flags around
       * them.
       */
      private boolean is_allow;
      private int is_black;//是否拉黑 0否 1是
      private int is_disturb;//免打扰 0否 1是
      private int is_focused;//是否关注
      private int is_pclogin;//是否登录pc
      private boolean is_friend;

      private int live_anchor_count;//关注主播数
      private int identity; //身份
      private String ip;
      private String msg;
      private String name;
      private String nid;
      private String operation;
      private String phone;//电话
      private String push_name;//推送名
      private String qrcode;//二维码,
      /**
       * remarks is separate from the inherited remark and from user_remark, and setting one never
       * changes the others.
       */
      private String remarks;//备注
      private int resource;
      /**
       * tags stays null until set, since there is no empty-list default.
       */
      private List<TagTemp> tags;//标签列表,
      private String timestamp;//时间
      private String token;//登陆凭证值
      private String user_remark;//服务器的备注
      /**
       * The annotation makes fastjson2 use the key user_points_info for this field, whose Java
       * name differs from that key.
       */
      @JSONField(name = "user_points_info")
      private UserPointsInfo userPointsInfo;
      /**
       * viewer, resource and identity are plain ints with a default of 0.
       */
      private int viewer;

      public ExtUserBean() {
      }

      /**
       * Copies only avatar, uid, nickname, remark and sign; _id, username, letter, state and every
       * field declared here stay at their defaults. For a source with uid "7" and username "bob",
       * the copy has uid "7" and a null username. A null argument throws NullPointerException at
       * the first getter.
       */
      public ExtUserBean(BaseUserBean baseUserBean) {
            // Calls the no-argument BaseUserBean constructor, so country_type starts at 1 before
            // the copies run.
            super();
            setAvatar(baseUserBean.getAvatar());
            setUid(baseUserBean.getUid());
            setNickname(baseUserBean.getNickname());
            setRemark(baseUserBean.getRemark());
            setSign(baseUserBean.getSign());
      }

      public String getAccount_state() {
            return account_state;
      }

      public int getBe_black() {
            return be_black;
      }

      public int getClear_msg() {
            return clear_msg;
      }

      public String getClient_type() {
            return client_type;
      }

      public String getClient_type_text() {
            return client_type_text;
      }

      public String getCode() {
            return code;
      }

      public String getF_desc() {
            return f_desc;
      }

      public int getFans_count() {
            return fans_count;
      }

      public int getFollow_count() {
            return follow_count;
      }

      public int getIdentity() {
            return identity;
      }

      public String getIp() {
            return ip;
      }

      public int getIs_black() {
            return is_black;
      }

      public int getIs_disturb() {
            return is_disturb;
      }

      public int getIs_focused() {
            return is_focused;
      }

      public int getIs_pclogin() {
            return is_pclogin;
      }

      /**
       * limits is declared at the end of the class, along with isSelected and local.
       */
      public Limits getLimits() {
            return limits;
      }

      public int getLive_anchor_count() {
            return live_anchor_count;
      }

      public int getLocal() {
            return local;
      }

      public String getMsg() {
            return msg;
      }

      public String getName() {
            return name;
      }

      public String getNid() {
            return nid;
      }

      public String getOperation() {
            return operation;
      }

      public String getPhone() {
            return phone;
      }

      public String getPush_name() {
            return push_name;
      }

      public String getQrcode() {
            return qrcode;
      }

      public String getRemarks() {
            return remarks;
      }

      public int getResource() {
            return resource;
      }

      public List<TagTemp> getTags() {
            return tags;
      }

      public String getTimestamp() {
            return timestamp;
      }

      /**
       * token is returned as stored; nothing here clears or checks it.
       */
      public String getToken() {
            return token;
      }

      public UserPointsInfo getUserPointsInfo() {
            return userPointsInfo;
      }

      public String getUser_remark() {
            return user_remark;
      }

      public int getViewer() {
            return viewer;
      }

      public boolean isIs_allow() {
            return is_allow;
      }

      public boolean isIs_friend() {
            return is_friend;
      }

      /**
       * isSelected is its own field, separate from the inherited isChecked: setSelected does not
       * change isChecked, and setChecked does not change isSelected.
       */
      public boolean isSelected() {
            return isSelected;
      }

      public void setAccount_state(String account_state) {
            this.account_state = account_state;
      }

      public void setBe_black(int be_black) {
            this.be_black = be_black;
      }

      public void setClear_msg(int clear_msg) {
            this.clear_msg = clear_msg;
      }

      public void setClient_type(String client_type) {
            this.client_type = client_type;
      }

      public void setClient_type_text(String client_type_text) {
            this.client_type_text = client_type_text;
      }

      public void setCode(String code) {
            this.code = code;
      }

      public void setF_desc(String f_desc) {
            this.f_desc = f_desc;
      }

      public void setFans_count(int fans_count) {
            this.fans_count = fans_count;
      }

      public void setFollow_count(int follow_count) {
            this.follow_count = follow_count;
      }

      public void setIdentity(int identity) {
            this.identity = identity;
      }

      public void setIp(String ip) {
            this.ip = ip;
      }

      public void setIs_allow(boolean is_allow) {
            this.is_allow = is_allow;
      }

      public void setIs_black(int is_black) {
            this.is_black = is_black;
      }

      public void setIs_disturb(int is_disturb) {
            this.is_disturb = is_disturb;
      }

      public void setIs_focused(int is_focused) {
            this.is_focused = is_focused;
      }

      public void setIs_friend(boolean is_friend) {
            this.is_friend = is_friend;
      }

      public void setIs_pclogin(int is_pclogin) {
            this.is_pclogin = is_pclogin;
      }

      public void setLimits(Limits limits) {
            this.limits = limits;
      }

      public void setLive_anchor_count(int live_anchor_count) {
            this.live_anchor_count = live_anchor_count;
      }

      public void setLocal(int local) {
            this.local = local;
      }

      public void setMsg(String msg) {
            this.msg = msg;
      }

      public void setName(String name) {
            this.name = name;
      }

      public void setNid(String nid) {
            this.nid = nid;
      }

      public void setOperation(String operation) {
            this.operation = operation;
      }

      public void setPhone(String phone) {
            this.phone = phone;
      }

      public void setPush_name(String push_name) {
            this.push_name = push_name;
      }

      public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
      }

      public void setRemarks(String remarks) {
            this.remarks = remarks;
      }

      public void setResource(int resource) {
            this.resource = resource;
      }

      public void setSelected(boolean selected) {
            isSelected = selected;
      }

      /**
       * Stores the given list reference, so later changes the caller makes to that list show
       * through getTags.
       */
      public void setTags(List<TagTemp> tags) {
            this.tags = tags;
      }

      public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
      }

      public void setToken(String token) {
            this.token = token;
      }

      public void setUserPointsInfo(UserPointsInfo userPointsInfo) {
            this.userPointsInfo = userPointsInfo;
      }

      public void setUser_remark(String user_remark) {
            this.user_remark = user_remark;
      }

      public void setViewer(int viewer) {
            this.viewer = viewer;
      }

      /**
       * Declared after the methods, which Java allows; it starts false like the inherited
       * isChecked.
       */
      private boolean isSelected=false;
      private Limits limits;
      /**
       * local is an int, so it reads as 0 until setLocal is called.
       */
      private int local;
}
