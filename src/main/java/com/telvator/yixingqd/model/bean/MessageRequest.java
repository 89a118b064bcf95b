/*
 * Holds a message-list response: ret and msg strings plus a list of MessageBean entries, each
 * carrying the fields of one message. Both the outer object and each entry implement Parcelable,
 * so they can be carried in an Android Parcel, as Bundles and Intent extras are. The outer
 * writeToParcel writes ret, msg, then the list, and the Parcel constructor reads them back in that
 * same order. Each MessageBean does the same for its thirteen fields. Any added field must be
 * written and read at the same position in both methods, or every later read picks up the wrong
 * bytes.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息请求列表
 */
public class MessageRequest implements Parcelable {

    private String ret;
    private String msg;
    /**
     * Entries of the response; getData returns this same list object, so changes made through it
     * show up here.
     */
    private List<MessageBean> data;

    public MessageRequest() {
    }

    public List<MessageBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setData(List<MessageBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    /**
     * One message entry; its fields are parcelled in declaration order.
     */
    public static class MessageBean implements Parcelable {

        private String id;
        private String msg_id;
        private int msg_type;
        private int uin;
        private String content;
        private String title;
        private String if_show;
        private String remark;
        private String is_delete;
        private String create_time;
        private String img_url;
        private String detail_url;
        /**
         * Readable through both isIs_read and is_read, which return this same value.
         */
        private boolean is_read;

        public MessageBean() {
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public String getId() {
            return id;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getIs_delete() {
            return is_delete;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public String getRemark() {
            return remark;
        }

        public String getTitle() {
            return title;
        }

        public int getUin() {
            return uin;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public boolean is_read() {
            return is_read;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setIs_delete(String is_delete) {
            this.is_delete = is_delete;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUin(int uin) {
            this.uin = uin;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: two strings, two ints,
         * eight strings, then one byte.
         */
        protected MessageBean(Parcel in) {
            id = in.readString();
            msg_id = in.readString();
            msg_type = in.readInt();
            uin = in.readInt();
            content = in.readString();
            title = in.readString();
            if_show = in.readString();
            remark = in.readString();
            is_delete = in.readString();
            create_time = in.readString();
            img_url = in.readString();
            detail_url = in.readString();
            // The flag travels as a byte, so any nonzero value reads as true.
            is_read = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(msg_id);
            dest.writeInt(msg_type);
            dest.writeInt(uin);
            dest.writeString(content);
            dest.writeString(title);
            dest.writeString(if_show);
            dest.writeString(remark);
            dest.writeString(is_delete);
            dest.writeString(create_time);
            dest.writeString(img_url);
            dest.writeString(detail_url);
            // Writes 1 for true and 0 for false, matching the nonzero test in the Parcel
            // constructor.
            dest.writeByte((byte) (is_read ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // Zero means the contents hold no file descriptors.
            return 0;
        }

        /**
         * Parcelable needs this static creator to rebuild entries; newArray only makes an empty
         * array of the given size.
         */
        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel in) {
                return new MessageBean(in);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ret);
        dest.writeString(msg);
        // writeList stores each element's class with it, so readList can rebuild MessageBean
        // objects without being handed a creator.
        dest.writeList(data);
    }

    protected MessageRequest(Parcel in) {
        ret = in.readString();
        msg = in.readString();
        // readList adds into a list it is given, so an empty one must exist first; as a result
        // data is never null after unparcelling.
        data = new ArrayList<>();
        // The MessageBean class loader is passed so the parcelled entries' class can be found
        // while reading.
        in.readList(data, MessageBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild a MessageRequest from a Parcel through the protected
     * constructor.
     */
    public static final Creator<MessageRequest> CREATOR = new Creator<MessageRequest>() {
        @Override
        public MessageRequest createFromParcel(Parcel in) {
            return new MessageRequest(in);
        }

        @Override
        public MessageRequest[] newArray(int size) {
            return new MessageRequest[size];
        }
    };
}
