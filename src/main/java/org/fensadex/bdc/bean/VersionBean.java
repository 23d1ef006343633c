/*
 * Holds version data: user and server version strings, an id, a download string, a phone type, an
 * audio config string and two flags. Values are set and read as given, and version strings are
 * never parsed or compared here.
 */
package org.fensadex.bdc.bean;

public class VersionBean {
    /**
     * Kept as raw text; any structure inside it is left for the caller to parse.
     */
    private String BusinessAudioConfig;
    /**
     * Both boolean flags read false until set.
     */
    private boolean IsUpdata;
    private String UserVersions;
    private String Id;
    private String ServerVersions;
    private String Download;
    private String PhoneType;
    private boolean IsUse;

    public String getBusinessAudioConfig() {
        return BusinessAudioConfig;
    }

    public boolean isIsUpdata() {
        return IsUpdata;
    }

    public String getUserVersions() {
        return UserVersions;
    }

    public String getId() {
        return Id;
    }

    public String getServerVersions() {
        return ServerVersions;
    }

    public String getDownload() {
        return Download;
    }

    public String getPhoneType() {
        return PhoneType;
    }

    public void setBusinessAudioConfig(String businessAudioConfig) {
        BusinessAudioConfig = businessAudioConfig;
    }

    public void setDownload(String download) {
        Download = download;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIsUpdata(boolean isUpdata) {
        IsUpdata = isUpdata;
    }

    public void setPhoneType(String phoneType) {
        PhoneType = phoneType;
    }

    public void setServerVersions(String serverVersions) {
        ServerVersions = serverVersions;
    }

    public void setUserVersions(String userVersions) {
        UserVersions = userVersions;
    }

    public boolean isIsUse() {
        return IsUse;
    }

    public void setIsUse(boolean isUse) {
        IsUse = isUse;
    }
}
