/*
 * User profile read from JSON that can also move between Android components as a Parcelable or
 * through Java serialization. The parcel constructor and writeToParcel must handle the fields in
 * the same order (id, nick, signature, avatar, mobile), or values shift into the wrong fields.
 * equals compares the id, nick, signature and the three avatar sizes, while hashCode uses only the
 * id, so equal objects always share a hash.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserOtherInfo implements Parcelable, Serializable{

    @SerializedName("_id")
    public String userId;

    @SerializedName("nick")
    public String nickyName;

    @SerializedName("signature")
    public String signature;

    @SerializedName("avatar")
    public Avatar avatar;

    public String mobile;

    private static final long serialVersionUID = 16L;

    protected UserOtherInfo(Parcel in) {
        userId = in.readString();
        nickyName = in.readString();
        signature = in.readString();
        // Passes Avatar's own class loader so the nested Parcelable can be rebuilt when the parcel
        // is read.
        avatar = in.readParcelable(Avatar.class.getClassLoader());
        mobile = in.readString();
    }

    public static final Creator<UserOtherInfo> CREATOR = new Creator<UserOtherInfo>() {
        @Override
        public UserOtherInfo createFromParcel(Parcel in) {
            return new UserOtherInfo(in);
        }

        @Override
        public UserOtherInfo[] newArray(int size) {
            return new UserOtherInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The mobile field is left out of this comparison.
        if (obj instanceof UserOtherInfo) {
            UserOtherInfo otherUser = (UserOtherInfo) obj;
            // A null field or avatar equals only a null one on the other side.
            return TextUtils.equals(otherUser.userId, this.userId) && TextUtils.equals(otherUser.signature, this.signature) && TextUtils.equals(otherUser.nickyName, this.nickyName)
                    && (otherUser.avatar == this.avatar || otherUser.avatar != null && this.avatar != null
                    && TextUtils.equals(otherUser.avatar.large, this.avatar.large) && TextUtils.equals(otherUser.avatar.mid, this.avatar.mid) && TextUtils.equals(otherUser.avatar.tiny, this.avatar.tiny));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null id gives 0; two users with the same id but different nicks share a hash yet are
        // not equal.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickyName);
        dest.writeString(signature);
        dest.writeParcelable(avatar, flags);
        dest.writeString(mobile);
    }
}
