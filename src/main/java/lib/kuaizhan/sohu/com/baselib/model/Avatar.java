/*
 * Gson fills the fields from the large, mid and tiny keys. The Parcel form writes and reads them
 * in that same order, and the constructor and writeToParcel must stay in step.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User avatar in three sizes, passed through a Parcel or Java serialization with UserOtherInfo.
 */
public class Avatar implements Parcelable, Serializable {

    /**
     * A fixed serial version keeps previously serialized avatars readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("large")
    public String large;

    @SerializedName("mid")
    public String mid;

    @SerializedName("tiny")
    public String tiny;

    /**
     * Reads the fields in the order writeToParcel wrote them; reordering one side alone swaps the
     * URLs.
     */
    protected Avatar(Parcel in) {
        large = in.readString();
        mid = in.readString();
        tiny = in.readString();
    }

    public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel in) {
            return new Avatar(in);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(large);
        dest.writeString(mid);
        dest.writeString(tiny);
    }
}
