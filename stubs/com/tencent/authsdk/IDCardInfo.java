// Stand-in for the vendor auth SDK's ID-card result (com.tencent.authsdk), which no registry serves:
// the card's fields, a Builder, and a Parcelable whose CREATOR is the project's IdCardInfoCreator.
package com.tencent.authsdk;

import android.os.Parcel;
import android.os.Parcelable;

import app.verify.IdCardInfoCreator;

public class IDCardInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new IdCardInfoCreator();

    private final String name, IDcard, IDcard_address, authority, valid_date;

    public IDCardInfo(Parcel in, ClassLoader loader) {
        name = in.readString();
        IDcard = in.readString();
        IDcard_address = in.readString();
        authority = in.readString();
        valid_date = in.readString();
    }

    private IDCardInfo(Builder b) {
        name = b.name;
        IDcard = b.IDcard;
        IDcard_address = b.IDcard_address;
        authority = b.authority;
        valid_date = b.valid_date;
    }

    public String getName() { return name; }
    public String getIDcard() { return IDcard; }
    public String getIDcard_address() { return IDcard_address; }
    public String getAuthority() { return authority; }
    public String getValid_date() { return valid_date; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(IDcard);
        dest.writeString(IDcard_address);
        dest.writeString(authority);
        dest.writeString(valid_date);
    }

    public static class Builder {
        private String name, IDcard, IDcard_address, authority, valid_date;

        public Builder name(String v) { name = v; return this; }
        public Builder IDcard(String v) { IDcard = v; return this; }
        public Builder IDcard_address(String v) { IDcard_address = v; return this; }
        public Builder authority(String v) { authority = v; return this; }
        public Builder valid_date(String v) { valid_date = v; return this; }

        public IDCardInfo build() {
            return new IDCardInfo(this);
        }
    }
}
