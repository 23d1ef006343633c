/*
 * Holds one cached image as Base64 text with its type and a display window, given as start and end
 * time strings. The window is given twice, the second pair under names ending in Long. Every field
 * is a String and is stored unparsed, with no check that start comes before end.
 */
package org.fensadex.bdc.bean;

public class ImageCachesBean {
    private String ImageBase64;
    private String ImageType;
    private String ShowEndTime;
    /**
     * Despite the name this is a String, so callers must parse it themselves before comparing
     * times.
     */
    private String ShowEndTimeLong;
    private String ShowStartTime;
    private String ShowStartTimeLong;

    public String getImageBase64() {
        return ImageBase64;
    }

    public String getImageType() {
        return ImageType;
    }

    public String getShowEndTime() {
        return ShowEndTime;
    }

    public String getShowEndTimeLong() {
        return ShowEndTimeLong;
    }

    public String getShowStartTime() {
        return ShowStartTime;
    }

    public String getShowStartTimeLong() {
        return ShowStartTimeLong;
    }

    public void setImageBase64(String imageBase64) {
        ImageBase64 = imageBase64;
    }

    public void setImageType(String imageType) {
        ImageType = imageType;
    }

    public void setShowEndTime(String showEndTime) {
        ShowEndTime = showEndTime;
    }

    public void setShowEndTimeLong(String showEndTimeLong) {
        ShowEndTimeLong = showEndTimeLong;
    }

    public void setShowStartTime(String showStartTime) {
        ShowStartTime = showStartTime;
    }

    public void setShowStartTimeLong(String showStartTimeLong) {
        ShowStartTimeLong = showStartTimeLong;
    }
}
