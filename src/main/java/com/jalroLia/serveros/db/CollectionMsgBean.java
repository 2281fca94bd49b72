/*
 * Carries a saved message two ways: across Android components through Parcelable, and into a
 * database column through the nested converter, which turns the bean field to and from JSON text
 * with fastjson2. writeToParcel and the Parcel constructor must stay in step field for field,
 * because a Parcel carries no field names. CREATOR is the entry point Android uses to rebuild
 * instances, and the remaining members are plain accessors with no checks.
 */
package com.jalroLia.serveros.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson2.JSON;
import com.jalroLia.serveros.entity.msg.MsgBean;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * A saved ("collected") message. idCo is the local row id; id is the server's id of the
 * collection, null until the server has it. bean is the original message when there is one,
 * stored as JSON.
 */
@Keep
public class CollectionMsgBean implements Parcelable {

    /**
     * Boxed so it can be null; the Parcel code writes a marker byte ahead of it to carry that
     * null.
     */
    private Long idCo;
    private String id;
    private String key;
    private String mid;
    private String msgType;
    private String content_type;
    private String content;
    private String uid;
    private String remark;
    private String sender;
    private String name;
    private String fileName;
    private long sent_time;
    /**
     * Not a string field: it travels as a nested Parcelable inside a Parcel and as JSON text
     * through MsgBeanConverter, so MsgBean has to support both.
     */
    private MsgBean bean;

    public CollectionMsgBean(Long idCo, String id, String key, String mid, String msgType, String content_type, String content, String uid, String remark, String sender, String name, String fileName, long sent_time, MsgBean bean) {
        this.idCo = idCo;
        this.id = id;
        this.key = key;
        this.mid = mid;
        this.msgType = msgType;
        this.content_type = content_type;
        this.content = content;
        this.uid = uid;
        this.remark = remark;
        this.sender = sender;
        this.name = name;
        this.fileName = fileName;
        this.sent_time = sent_time;
        this.bean = bean;
    }

    public CollectionMsgBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong value.
     */
    protected CollectionMsgBean(Parcel in) {
        // A byte 0 means idCo was null and no long follows; any other byte means a long follows.
        // Example: idCo 42 is written as byte 1 then 42, and is read back as 42.
        idCo = in.readByte() == 0 ? null : in.readLong();
        id = in.readString();
        key = in.readString();
        mid = in.readString();
        msgType = in.readString();
        content_type = in.readString();
        content = in.readString();
        uid = in.readString();
        remark = in.readString();
        sender = in.readString();
        name = in.readString();
        fileName = in.readString();
        sent_time = in.readLong();
        // Uses MsgBean's class loader so the nested object can be rebuilt; a null bean written by
        // writeParcelable comes back as null.
        bean = in.readParcelable(MsgBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel cannot write a null long directly, so a presence byte comes first, and the
        // reading constructor depends on it.
        if (idCo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(idCo);
        }
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(mid);
        dest.writeString(msgType);
        dest.writeString(content_type);
        dest.writeString(content);
        dest.writeString(uid);
        dest.writeString(remark);
        dest.writeString(sender);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeLong(sent_time);
        // Stays last to match the constructor, which reads it last.
        dest.writeParcelable(bean, flags);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to recreate instances from a Parcel, and calls newArray
     * to build typed arrays of them.
     */
    public static final Creator<CollectionMsgBean> CREATOR = new Creator<CollectionMsgBean>() {
        @Override
        public CollectionMsgBean createFromParcel(Parcel in) {
            return new CollectionMsgBean(in);
        }

        @Override
        public CollectionMsgBean[] newArray(int size) {
            return new CollectionMsgBean[size];
        }
    };

    public Long getIdCo() {
        return idCo;
    }

    public void setIdCo(Long idCo) {
        this.idCo = idCo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSent_time() {
        return sent_time;
    }

    public void setSent_time(long sent_time) {
        this.sent_time = sent_time;
    }

    public MsgBean getBean() {
        return bean;
    }

    public void setBean(MsgBean bean) {
        this.bean = bean;
    }

    /** Stores the original message as a JSON text column. */
    public static class MsgBeanConverter implements PropertyConverter<MsgBean, String> {
        @Override
        public MsgBean convertToEntityProperty(String databaseValue) {
            // A null column maps to a null bean without a parse call; otherwise the text is parsed
            // as one MsgBean object.
            return databaseValue == null ? null : JSON.parseObject(databaseValue, MsgBean.class);
        }

        @Override
        public String convertToDatabaseValue(MsgBean entityProperty) {
            // A null bean is stored as a null column, the inverse of the read side, so a round
            // trip keeps null as null.
            return entityProperty == null ? null : JSON.toJSONString(entityProperty);
        }
    }
}
