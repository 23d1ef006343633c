// Stand-in for the vendor auth SDK's start configuration (com.tencent.authsdk), which no registry
// serves: the caller's user info, token, server and flow mode, handed to the entry activity as a
// Parcelable whose CREATOR is the project's AuthConfigCreator.
package com.tencent.authsdk;

import android.os.Parcel;
import android.os.Parcelable;

import app.verify.AuthConfigCreator;

public class AuthConfig implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AuthConfigCreator();

    public String appid, name, idcard, phoneNum, sceneID, pickey, token, serverUrl;
    public boolean secondary;
    public int mode;

    public AuthConfig() {
    }

    public AuthConfig(Parcel in, ClassLoader loader) {
        appid = in.readString();
        name = in.readString();
        idcard = in.readString();
        phoneNum = in.readString();
        sceneID = in.readString();
        pickey = in.readString();
        token = in.readString();
        serverUrl = in.readString();
        secondary = in.readInt() != 0;
        mode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(name);
        dest.writeString(idcard);
        dest.writeString(phoneNum);
        dest.writeString(sceneID);
        dest.writeString(pickey);
        dest.writeString(token);
        dest.writeString(serverUrl);
        dest.writeInt(secondary ? 1 : 0);
        dest.writeInt(mode);
    }
}
