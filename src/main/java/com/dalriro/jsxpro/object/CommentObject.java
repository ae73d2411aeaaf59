/*
 * Represents a comment record with author fields, counters and a reply payload, and moves it
 * either as a Parcelable or as a Gson-built JSON string. The reply field holds JSON array text,
 * and getReplycount derives its result from that text rather than from the stored replycount
 * field. Parceling writes the twelve fields in one fixed order, which the protected Parcel
 * constructor reads back.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentObject implements Parcelable {

    int id;
    String code;
    int userid;
    String username;
    String userpic;
    long created;
    String msg;
    int like;
    int dislike;
    int replyid;
    /**
     * A raw count carried through Parcel and JSON; no setter assigns it, and getReplycount does
     * not read it.
     */
    int replycount;
    String reply;

    public CommentObject() {
    }

    protected CommentObject(Parcel in) {
        id = in.readInt();
        code = in.readString();
        userid = in.readInt();
        username = in.readString();
        userpic = in.readString();
        created = in.readLong();
        msg = in.readString();
        like = in.readInt();
        dislike = in.readInt();
        replyid = in.readInt();
        replycount = in.readInt();
        reply = in.readString();
    }

    public static final Creator<CommentObject> CREATOR = new Creator<CommentObject>() {
        @Override
        public CommentObject createFromParcel(Parcel in) {
            return new CommentObject(in);
        }

        @Override
        public CommentObject[] newArray(int size) {
            return new CommentObject[size];
        }
    };


    public String getCode() {
        return code;
    }

    public long getCreated() {
        return created;
    }

    public int getDislike() {
        return dislike;
    }

    public int getId() {
        return id;
    }

    public int getLike() {
        return like;
    }

    public String getMsg() {
        return msg;
    }

    public String getReply() {
        return reply;
    }

    // Replies are stored as a JSON array string; the count is its length.
    public int getReplycount() {
        String rp = getReply();
        // Null and empty text return 0 without parsing. Text that is not a JSON array, such as
        // "{}" or "abc", throws JSONException and also gives 0, while "[1,2,3]" gives 3.
        if (rp != null && !rp.equals("")) {
            try {
                JSONArray temp = new JSONArray(rp);
                return temp.length();
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public int getReplyid() {
        return replyid;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setReplyid(int replyid) {
        this.replyid = replyid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String toJson() {
        // Gson reads instance fields by reflection, so the static CREATOR is skipped and the raw
        // replycount field is emitted as stored rather than the derived count. A new Gson is built
        // on each call.
        String json = new GsonBuilder().create().toJson(this, CommentObject.class);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence must stay identical to the Parcel constructor's reads; an inserted or
        // reordered write shifts every later field.
        parcel.writeInt(id);
        parcel.writeString(code);
        parcel.writeInt(userid);
        parcel.writeString(username);
        parcel.writeString(userpic);
        parcel.writeLong(created);
        parcel.writeString(msg);
        parcel.writeInt(like);
        parcel.writeInt(dislike);
        parcel.writeInt(replyid);
        // Writes the field value, not getReplycount(), so a copy that is read back keeps the raw
        // field.
        parcel.writeInt(replycount);
        parcel.writeString(reply);

    }
}
