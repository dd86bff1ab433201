/*
 * Holds the three strings that identify a stored message and passes them between screens as a
 * Parcelable. Equality and hashing cover all three fields, so equal references can serve as keys.
 */
package com.welbefen.kit.mail.k9.activity;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Points at one message: its account, folder and uid.
 */
public class MessageReference implements Parcelable {
    public String accountUuid;
    public String folderName;
    public String uid;

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel source) {
            MessageReference ref = new MessageReference();
            // Fields are read in the same order writeToParcel writes them; changing one order
            // without the other swaps the fields.
            ref.accountUuid = source.readString();
            ref.folderName = source.readString();
            ref.uid = source.readString();
            return ref;
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        // Objects.equals treats two null fields as equal, so references with missing parts still
        // compare.
        return java.util.Objects.equals(accountUuid, other.accountUuid)
                && java.util.Objects.equals(folderName, other.folderName)
                && java.util.Objects.equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(accountUuid, folderName, uid);
    }
}
