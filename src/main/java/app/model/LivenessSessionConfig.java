/*
 * Holds one serializable session description as public strings and a LivenessMode: display text,
 * identity and application fields, credentials, keyword rules and the recorded video. Two
 * constructors fill the display fields and the mode; the shorter one fills only five fields. Every
 * other field stays null until it is written directly through its public field or through one of
 * the few setters, and getters read them back. Most fields have no setter, so callers write them
 * directly.
 */
package app.model;

import java.io.Serializable;

/**
 * @FileName:
 *          app.model.LivenessSessionConfig
 **/
public class LivenessSessionConfig implements Serializable {

    public String code;
    public String title;
    public String subtitle;
    public String imageUrl;
    /**
     * The LivenessMode chosen for this session; it is set by both constructors.
     */
    public LivenessMode mode;

    public String label;
    public String remark;

    public String address;
    public String contact;

    public String zone;
    public String category;
    public String owner;
    public String note;
    public String status;
    public String tag;
    public String summary;

    /**
     * Session key and token; each has a setter, and the session key also has a getter.
     */
    public String sessionKey;
    public String token;

    /**
     * Personal and application fields with getters only; they must be written through the public
     * fields.
     */
    public String name;
    public String idNumber;
    public String mobile;
    public String requestToken;
    public String applyType;
    public String prompt;
    public String appId;
    public String secretId;
    public String secretKey;
    /**
     * Comma-separated words the read-aloud text must all hold, and words it must hold none of.
     */
    public String keywords;
    public String forbiddenKeywords;
    /**
     * Written through setVideoPath.
     */
    public String videoPath;
    /**
     * Base64 of the read-aloud video.
     */
    public String video;

    /**
     * Fills code, title, subtitle, imageUrl and mode and nothing else.
     */
    public LivenessSessionConfig(String code, String title, String subtitle, String imageUrl, LivenessMode mode) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.mode = mode;
    }

    /**
     * Copies each string argument into the field of the same name, and the last argument into
     * mode; the identity, credential, keyword and video fields stay null.
     */
    public LivenessSessionConfig(String code, String title, String subtitle, String imageUrl,
        String label, String remark,
        String address, String contact,
        String zone, String category, String owner, String note, String status, String tag, String summary,
        LivenessMode mode) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.label = label;
        this.remark = remark;
        this.address = address;
        this.contact = contact;
        this.zone = zone;
        this.category = category;
        this.owner = owner;
        this.note = note;
        this.status = status;
        this.mode = mode;
        this.tag = tag;
        this.summary = summary;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getZone() {
        return zone;
    }

    public String getContact() {
        return contact;
    }

    public LivenessMode getMode() {
        return mode;
    }

    public String getOwner() {
        return owner;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getTag() {
        return tag;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getForbiddenKeywords() {
        return forbiddenKeywords;
    }

    /**
     * Stores the path of the video.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Writes the video field that getVideo returns, even though the setter name is different.
     */
    public void setVideoBase64(String video) {
        this.video = video;
    }
}
