/*
 * Describes one schedule entry and passes it between Android components as a Parcelable. The entry
 * holds group, day, time, room, colour, week type and three name strings. Every shorter
 * constructor delegates to the full one and fills unspecified strings with empty strings. Parcel
 * values are read back by position, so writeToParcel and the private Parcel constructor must list
 * fields in the same order. matrixToObjectArray flattens a rectangular grid of entries row by row.
 */
package ru.garletia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PairItem implements Parcelable {
    private long id;
    private String groupnum;
    private String day;
    private String time;
    private String room;
    private int color;
    private int weekType;
    private String shortName;
    private String subjectName;
    private String lectureName;

    public PairItem() {
        // Uses the same default colour value as the group-only constructor, with week type 0 and
        // id 0.
        this(0, "", "", "", "", -8331542, 0, "", "", "");
    }

    public PairItem(String groupnum) {
        this(0, groupnum, "", "", "", -8331542, 0, "", "", "");
    }

    public PairItem(String groupnum, int color, int weekType) {
        this(0, groupnum, "", "", "", color, weekType, "", "", "");
    }

    /**
     * Here subjectName comes before shortName, which is the reverse of their order in the parcel,
     * so positional arguments need care.
     */
    public PairItem(long id, String groupnum, String day, String time, String room,
                    int color, int weekType, String subjectName, String shortName, String lectureName) {
        this.id = id;
        this.groupnum = groupnum;
        this.day = day;
        this.time = time;
        this.room = room;
        this.subjectName = subjectName;
        this.color = color;
        this.lectureName = lectureName;
        this.weekType = weekType;
        this.shortName = shortName;
    }

    public PairItem(String groupnum, String day, String time, String room, int color,
                    int weekType, String subjectName, String shortName, String lectureName) {
        this(0, groupnum, day, time, room, color, weekType, subjectName, shortName, lectureName);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupNum() {
        return groupnum;
    }

    public void setGroupNum(String groupnum) {
        this.groupnum = groupnum;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWeekType() {
        return weekType;
    }

    public void setWeekType(int weekType) {
        this.weekType = weekType;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }


    // Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the parcel layout. Any field added, removed or moved here must be
        // changed identically in the private Parcel constructor, or values shift into the wrong
        // fields.
        parcel.writeLong(id);
        parcel.writeString(groupnum);
        parcel.writeString(day);
        parcel.writeString(time);
        parcel.writeString(room);
        parcel.writeInt(color);
        parcel.writeInt(weekType);
        parcel.writeString(shortName);
        parcel.writeString(subjectName);
        parcel.writeString(lectureName);
    }

    /**
     * Called only from CREATOR, and reads fields in exactly the order writeToParcel wrote them.
     */
    private PairItem(Parcel parcel) {
        id = parcel.readLong();
        groupnum = parcel.readString();
        day = parcel.readString();
        time = parcel.readString();
        room = parcel.readString();
        color = parcel.readInt();
        weekType = parcel.readInt();
        shortName = parcel.readString();
        subjectName = parcel.readString();
        lectureName = parcel.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild PairItem instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<PairItem> CREATOR = new Parcelable.Creator<PairItem>() {
        public PairItem createFromParcel(Parcel in) {
            return new PairItem(in);
        }

        public PairItem[] newArray(int size) {
            return new PairItem[size];
        }
    };

    /**
     * Width comes from the first row, and every row is copied with that length. A longer row is
     * cut short, and a shorter or null row makes arraycopy throw. For example, a 2x3 grid gives a
     * 6-element array with in[1][0] at index 3. An empty outer array gives an empty result.
     */
    public static PairItem[] matrixToObjectArray(PairItem[][] in) {
        int width = 0;
        if (in.length > 0) width = in[0].length;
        PairItem[] result = new PairItem[in.length * width];
        for (int i = 0; i < in.length; i++) {
            System.arraycopy(in[i], 0, result, i * width, width);
        }
        return result;
    }
}
