/*
 * Holds a saved scoring definition: an id, creation time, title, a screener_ids string, two score
 * bounds, two notify values and the list of screener objects it uses. writeToParcel and the Parcel
 * constructor move these nine values in one fixed order. The list is passed as a typed list
 * through ScreenerObject.CREATOR. screener_ids and screenerObjects are separate fields, and
 * nothing here keeps the string in step with the list.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScoringNewObject implements Parcelable {
    int id;
    long created;
    String title;
    /**
     * Kept as one String; this class does not split, parse or check it.
     */
    String screener_ids;
    /**
     * Plain ints with no check that score_less and score_greater form a sensible range, and the
     * same holds for the notify pair.
     */
    int score_greater;
    int score_less;
    int notify_greater;
    int notify_less;
    ArrayList<ScreenerObject> screenerObjects;

    /**
     * Leaves screenerObjects null and every number at 0 until the setters run.
     */
    public ScoringNewObject() {
    }

    /**
     * Reads in the same order writeToParcel writes: int, long, two Strings, four ints, then the
     * typed list. Any change must be made on both sides.
     */
    protected ScoringNewObject(Parcel in) {
        id = in.readInt();
        created = in.readLong();
        title = in.readString();
        screener_ids = in.readString();
        score_greater = in.readInt();
        score_less = in.readInt();
        notify_greater = in.readInt();
        notify_less = in.readInt();
        // A null list is written as a count of -1 and comes back as null. An empty list is written
        // as a count of 0 and comes back as a new empty ArrayList. A list of three screeners is
        // written as 3 followed by each element, and CREATOR rebuilds each one.
        screenerObjects = in.createTypedArrayList(ScreenerObject.CREATOR);
    }

    public static final Creator<ScoringNewObject> CREATOR = new Creator<ScoringNewObject>() {
        @Override
        public ScoringNewObject createFromParcel(Parcel in) {
            return new ScoringNewObject(in);
        }

        @Override
        public ScoringNewObject[] newArray(int size) {
            return new ScoringNewObject[size];
        }
    };

    public long getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public int getNotify_greater() {
        return notify_greater;
    }

    public int getNotify_less() {
        return notify_less;
    }

    public int getScore_greater() {
        return score_greater;
    }

    public int getScore_less() {
        return score_less;
    }

    public ArrayList<ScreenerObject> getScreenerObjects() {
        return screenerObjects;
    }

    public String getScreener_ids() {
        return screener_ids;
    }

    public String getTitle() {
        return title;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotify_greater(int notify_greater) {
        this.notify_greater = notify_greater;
    }

    public void setNotify_less(int notify_less) {
        this.notify_less = notify_less;
    }

    public void setScore_greater(int score_greater) {
        this.score_greater = score_greater;
    }

    public void setScore_less(int score_less) {
        this.score_less = score_less;
    }

    public void setScreenerObjects(ArrayList<ScreenerObject> screenerObjects) {
        this.screenerObjects = screenerObjects;
    }

    public void setScreener_ids(String screener_ids) {
        this.screener_ids = screener_ids;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(created);
        dest.writeString(title);
        dest.writeString(screener_ids);
        dest.writeInt(score_greater);
        dest.writeInt(score_less);
        dest.writeInt(notify_greater);
        dest.writeInt(notify_less);
        // Written last, as a size followed by each element, so it must also be read last.
        dest.writeTypedList(screenerObjects);
    }
}
