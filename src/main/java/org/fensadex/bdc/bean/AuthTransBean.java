/*
 * Carries an authentication result between Android components as a Parcelable: media strings and
 * file paths, a destination, a return message and code, and a success flag. Setters fill it on one
 * side. writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor on the
 * other side. Both of those must handle the fields in the same order and with matching types.
 */
package org.fensadex.bdc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证结果封装类
 */
public class AuthTransBean implements Parcelable {
    //声音
    private String voice;
    //照片
    private String photo;
    //声音文件awv路径
    private String audioAwvPath;
    //视频mp4路径
    private String videoMp4Path;
    private String dest;
    //返回信息
    private String returnInfo;
    //返回码
    private int returnCode;
    //是否认证成功
    private boolean AuthSuccess;

    public String getAudioAwvPath() {
        return audioAwvPath;
    }

    public String getDest() {
        return dest;
    }

    public String getPhoto() {
        return photo;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnInfo() {
        return returnInfo;
    }

    public String getVideoMp4Path() {
        return videoMp4Path;
    }

    public String getVoice() {
        return voice;
    }

    public boolean isAuthSuccess() {
        return AuthSuccess;
    }

    public void setAudioAwvPath(String audioAwvPath) {
        this.audioAwvPath = audioAwvPath;
    }

    public void setAuthSuccess(boolean authSuccess) {
        AuthSuccess = authSuccess;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnInfo(String returnInfo) {
        this.returnInfo = returnInfo;
    }

    public void setVideoMp4Path(String videoMp4Path) {
        this.videoMp4Path = videoMp4Path;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * The write order here is the parcel layout, and the Parcel constructor reads it back in
     * exactly this sequence. Adding or reordering a field needs the same change there. The boolean
     * is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(voice);
        parcel.writeString(photo);
        parcel.writeString(audioAwvPath);
        parcel.writeString(videoMp4Path);
        parcel.writeString(dest);
        parcel.writeString(returnInfo);
        parcel.writeInt(returnCode);
        parcel.writeByte((byte) (AuthSuccess ? 1 : 0));
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any nonzero byte counts as success.
     */
    public AuthTransBean(Parcel in) {
        voice = in.readString();
        photo = in.readString();
        audioAwvPath = in.readString();
        videoMp4Path = in.readString();
        dest = in.readString();
        returnInfo = in.readString();
        returnCode = in.readInt();
        AuthSuccess = in.readByte() != 0;
    }

    /**
     * Used when a result is built with setters; strings start null, the code 0 and the flag false.
     */
    public AuthTransBean() {
    }

    /**
     * The Parcelable contract needs this: createFromParcel rebuilds one bean from a parcel and
     * newArray gives a typed array of the requested size.
     */
    public static final Creator<AuthTransBean> CREATOR = new Creator<AuthTransBean>() {
        @Override
        public AuthTransBean createFromParcel(Parcel in) {
            return new AuthTransBean(in);
        }

        @Override
        public AuthTransBean[] newArray(int size) {
            return new AuthTransBean[size];
        }
    };

    /**
     * Returns 0, as none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
