/*
 * Wraps a chat status reply: AppChatStatusData extends BaseResData with one AppChatStatusBean,
 * which holds an int status and a notice string and can be passed between Android components as a
 * Parcelable.
 */
package com.jalroLia.serveros.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppChatStatusData extends BaseResData {

    private AppChatStatusBean data;

    public AppChatStatusBean getData() {
        return data;
    }

    public void setData(AppChatStatusBean data) {
        this.data = data;
    }

    public static class AppChatStatusBean implements Parcelable {
        /**
         * Stays 0 until set directly or read from a parcel.
         */
        private int status = 0;
        private String notice;

        public String getNotice() {
            return this.notice;
        }

        public int getStatus() {
            return this.status;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public AppChatStatusBean() {

        }

        /**
         * Writes status before notice; the Parcel constructor reads them back in this same order,
         * and reordering either side would shift the values.
         */
        public void writeToParcel(Parcel dest, int flag) {
            dest.writeInt(this.status);
            dest.writeString(this.notice);
        }

        public AppChatStatusBean(Parcel source) {
            this.status = source.readInt();
            this.notice = source.readString();
        }

        /**
         * Returns 0 because the bean holds no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this static CREATOR field to rebuild beans from a Parcel through the
         * Parcel constructor, and to size typed arrays.
         */
        public static final Parcelable.Creator<AppChatStatusBean> CREATOR = new Parcelable.Creator<AppChatStatusBean>() {
            public AppChatStatusBean createFromParcel(Parcel parcel) {
                return new AppChatStatusBean(parcel);
            }

            public AppChatStatusBean[] newArray(int size) {
                return new AppChatStatusBean[size];
            }
        };
    }
}
