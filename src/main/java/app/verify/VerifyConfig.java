/*
 * Holds fixed settings for the verification UI and flow, made through the nested Builder. The
 * Builder starts every setting at a default, and its setters change values and return the builder
 * for chaining. build() hands the builder to the constructor, which copies each value through
 * static getters into final fields. String setters ignore null or empty input, while boolean and
 * number setters store what they get; maxCount and mode do not come from the builder.
 */
package app.verify;

import android.text.TextUtils;

public class VerifyConfig {
    public final boolean editOcrName;
    public final boolean editOcrIdcard;
    public final boolean showLogo;
    public final boolean showLiveSuccessTip;
    public final boolean liveType;
    public final boolean checkExternalIdInfo;
    public final String flowTitle;
    public final String homeButtonText;
    public final String mismatchTip;
    /**
     * Set to 15 by the constructor for every instance; no builder setting reaches it.
     */
    public final int maxCount;
    public final int maxActionFailures;
    /**
     * Always 0 for configs built here; the builder has no mode setting.
     */
    public final int mode;
    public final String nextButtonText;
    public final String resultNotice;
    public final int randomActions;
    /**
     * enableManualPicture and manualPictureType are copied separately, so the type is kept even
     * when the flag is false.
     */
    public final boolean enableManualPicture;
    public final boolean editOcrOther;
    public final boolean showAgreement;
    public final boolean deleteVideoFile;
    public final boolean enableSms;
    public final boolean checkIdentity;
    public final boolean manualCheck;
    public final int manualPictureType;
    public final int postLocationState;
    public final String tipText;
    public final String title;
    /**
     * Copied unchecked from the builder, so zero or negative values stay as given.
     */
    public final long timeoutMillis;

    /**
     * Reads every setting through Builder's static getters, so a new setting needs a builder
     * field, a getter and a copy line here. The copy happens once, so later setter calls on the
     * same builder leave an already built config unchanged.
     */
    public VerifyConfig(Builder builder2) {
        this.maxCount = 15;
        this.mode = 0;
        this.title = Builder.getTitle(builder2);
        this.enableSms = Builder.getEnableSms(builder2);
        this.editOcrName = Builder.getEditOcrName(builder2);
        this.editOcrIdcard = Builder.getEditOcrIdcard(builder2);
        this.editOcrOther = Builder.getEditOcrOther(builder2);
        this.tipText = Builder.getTipText(builder2);
        this.showLiveSuccessTip = Builder.getShowLiveSuccessTip(builder2);
        this.manualCheck = Builder.getManualCheck(builder2);
        this.showLogo = Builder.getShowLogo(builder2);
        this.timeoutMillis = Builder.getTimeoutMillis(builder2);
        this.resultNotice = Builder.getResultNotice(builder2);
        this.homeButtonText = Builder.getHomeButtonText(builder2);
        this.showAgreement = Builder.getShowAgreement(builder2);
        this.nextButtonText = Builder.getNextButtonText(builder2);
        this.flowTitle = Builder.getFlowTitle(builder2);
        this.checkExternalIdInfo = Builder.getCheckExternalIdInfo(builder2);
        this.mismatchTip = Builder.getMismatchTip(builder2);
        this.liveType = Builder.getLiveType(builder2);
        this.randomActions = Builder.getRandomActions(builder2);
        this.maxActionFailures = Builder.getMaxActionFailures(builder2);
        this.deleteVideoFile = Builder.getDeleteVideoFile(builder2);
        this.enableManualPicture = Builder.getEnableManualPicture(builder2);
        this.manualPictureType = Builder.getManualPictureType(builder2);
        this.postLocationState = Builder.getPostLocationState(builder2);
        this.checkIdentity = Builder.getCheckIdentity(builder2);
    }

    /**
     * Each build() call makes a new VerifyConfig from the current values. The fields are public,
     * so assigning them directly skips the empty-text guard that the String setters apply.
     */
    public static class Builder {
        public boolean editOcrName;
        public boolean editOcrIdcard;
        public boolean showLogo;
        public boolean showLiveSuccessTip;
        public boolean liveType;
        public boolean checkExternalIdInfo;
        public String flowTitle;
        public String homeButtonText;
        public String mismatchTip;
        public int maxActionFailures;
        public String nextButtonText;
        public String resultNotice;
        public int randomActions;
        public boolean enableManualPicture;
        public boolean editOcrOther;
        public boolean showAgreement;
        public boolean deleteVideoFile;
        public boolean enableSms;
        public boolean checkIdentity;
        public boolean manualCheck;
        public int manualPictureType;
        public int postLocationState;
        public String tipText;
        public String title;
        public long timeoutMillis;

        /**
         * Every builder field gets a starting value here, so build() on an untouched builder
         * yields these defaults, including a 3000 ms timeout.
         */
        public Builder() {
            this.title = "\u5b9e\u540d\u9a8c\u8bc1";
            // Boolean defaults: SMS, manual check and the external ID check are off. The three OCR
            // edit flags, logo, success tip, agreement, live type, video deletion, manual picture
            // and identity check are on.
            this.enableSms = false;
            this.editOcrName = true;
            this.editOcrIdcard = true;
            this.editOcrOther = true;
            this.tipText = "\u8bf7\u786e\u8ba4\u60a8\u7684\u8eab\u4efd\u4fe1\u606f\uff0c\u82e5\u6709\u8bef\u8bf7\u624b\u52a8\u4fee\u6539";
            this.showLiveSuccessTip = true;
            this.manualCheck = false;
            this.showLogo = true;
            this.timeoutMillis = 3000L;
            this.resultNotice = "\u6700\u7ec8\u9a8c\u8bc1\u7ed3\u679c\u5c06\u7a0d\u540e\u901a\u77e5\u60a8";
            this.homeButtonText = "\u8fd4\u56de\u9996\u9875";
            this.nextButtonText = "\u4e0b\u4e00\u6b65";
            this.showAgreement = true;
            this.flowTitle = "\u5b9e\u540d\u6838\u8eab\u9a8c\u8bc1\u6d41\u7a0b";
            this.checkExternalIdInfo = false;
            this.mismatchTip = "\u8eab\u4efd\u8bc1\u4fe1\u606f\u4e0e\u8ba2\u5355\u4fe1\u606f\u4e0d\u4e00\u81f4\uff08\u8bf7\u91cd\u65b0\u4e0a\u4f20\u8eab\u4efd\u8bc1\uff09";
            this.liveType = true;
            // Defaults for the int settings: randomActions 3, maxActionFailures 5, and
            // manualPictureType and postLocationState both 0; their setters do no range checks, so
            // zero or negative values pass through as given.
            this.randomActions = 3;
            this.maxActionFailures = 5;
            this.deleteVideoFile = true;
            this.enableManualPicture = true;
            this.manualPictureType = 0;
            this.postLocationState = 0;
            this.checkIdentity = true;
        }

        /**
         * The static getters return the builder's field unchanged with no fallback; the
         * VerifyConfig constructor reads every setting through them.
         */
        public static boolean getShowLiveSuccessTip(Builder builder) {
            return builder.showLiveSuccessTip;
        }

        public static boolean getManualCheck(Builder builder) {
            return builder.manualCheck;
        }

        public static boolean getShowLogo(Builder builder) {
            return builder.showLogo;
        }

        public static long getTimeoutMillis(Builder builder) {
            return builder.timeoutMillis;
        }

        public static String getResultNotice(Builder builder) {
            return builder.resultNotice;
        }

        public static String getHomeButtonText(Builder builder) {
            return builder.homeButtonText;
        }

        public static boolean getShowAgreement(Builder builder) {
            return builder.showAgreement;
        }

        public static String getNextButtonText(Builder builder) {
            return builder.nextButtonText;
        }

        public static String getFlowTitle(Builder builder) {
            return builder.flowTitle;
        }

        public static boolean getCheckExternalIdInfo(Builder builder) {
            return builder.checkExternalIdInfo;
        }

        public static String getMismatchTip(Builder builder) {
            return builder.mismatchTip;
        }

        public static boolean getLiveType(Builder builder) {
            return builder.liveType;
        }

        public static int getRandomActions(Builder builder) {
            return builder.randomActions;
        }

        public static int getMaxActionFailures(Builder builder) {
            return builder.maxActionFailures;
        }

        public static boolean getDeleteVideoFile(Builder builder) {
            return builder.deleteVideoFile;
        }

        public static boolean getEnableManualPicture(Builder builder) {
            return builder.enableManualPicture;
        }

        public static int getManualPictureType(Builder builder) {
            return builder.manualPictureType;
        }

        public static int getPostLocationState(Builder builder) {
            return builder.postLocationState;
        }

        public static boolean getCheckIdentity(Builder builder) {
            return builder.checkIdentity;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static boolean getEnableSms(Builder builder) {
            return builder.enableSms;
        }

        public static boolean getEditOcrName(Builder builder) {
            return builder.editOcrName;
        }

        public static boolean getEditOcrIdcard(Builder builder) {
            return builder.editOcrIdcard;
        }

        public static boolean getEditOcrOther(Builder builder) {
            return builder.editOcrOther;
        }

        public static String getTipText(Builder builder) {
            return builder.tipText;
        }

        /**
         * The builder keeps its values after this call, so it can be changed and built again
         * without touching configs already returned.
         */
        public VerifyConfig build() {
            return new VerifyConfig(this);
        }

        /**
         * Boolean setters store the argument as given, false included, and return this for
         * chaining.
         */
        public Builder setEditOcrName(boolean editOcrName) {
            this.editOcrName = editOcrName;
            return this;
        }

        public Builder setEditOcrIdcard(boolean editOcrIdcard) {
            this.editOcrIdcard = editOcrIdcard;
            return this;
        }

        public Builder setShowLogo(boolean showLogo) {
            this.showLogo = showLogo;
            return this;
        }

        public Builder setShowLiveSuccessTip(boolean showLiveSuccessTip) {
            this.showLiveSuccessTip = showLiveSuccessTip;
            return this;
        }

        /**
         * Null or empty input is ignored and the current value kept, so setFlowTitle("") after
         * setFlowTitle("A") still leaves "A"; a text setting cannot be blanked through its setter.
         */
        public Builder setFlowTitle(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.flowTitle = string;
            }
            return this;
        }

        public Builder setLiveType(boolean liveType) {
            this.liveType = liveType;
            return this;
        }

        public Builder setCheckExternalIdInfo(boolean checkExternalIdInfo) {
            this.checkExternalIdInfo = checkExternalIdInfo;
            return this;
        }

        /**
         * Same guard: null or empty text leaves the default or the last non-empty value in place.
         */
        public Builder setHomeButtonText(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.homeButtonText = string;
            }
            return this;
        }

        public Builder setMaxActionFailures(int maxActionFailures) {
            this.maxActionFailures = maxActionFailures;
            return this;
        }

        public Builder setMismatchTip(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.mismatchTip = string;
            }
            return this;
        }

        public Builder setNextButtonText(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.nextButtonText = string;
            }
            return this;
        }

        /**
         * An empty notice is dropped, not stored, so this setter never hands the config an empty
         * resultNotice.
         */
        public Builder setResultNotice(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.resultNotice = string;
            }
            return this;
        }

        public Builder setRandomActions(int randomActions) {
            this.randomActions = randomActions;
            return this;
        }

        public Builder setEnableManualPicture(boolean enableManualPicture) {
            this.enableManualPicture = enableManualPicture;
            return this;
        }

        public Builder setEditOcrOther(boolean editOcrOther) {
            this.editOcrOther = editOcrOther;
            return this;
        }

        public Builder setShowAgreement(boolean showAgreement) {
            this.showAgreement = showAgreement;
            return this;
        }

        public Builder setDeleteVideoFile(boolean deleteVideoFile) {
            this.deleteVideoFile = deleteVideoFile;
            return this;
        }

        public Builder setEnableSms(boolean enableSms) {
            this.enableSms = enableSms;
            return this;
        }

        public Builder setCheckIdentity(boolean checkIdentity) {
            this.checkIdentity = checkIdentity;
            return this;
        }

        public Builder setManualCheck(boolean manualCheck) {
            this.manualCheck = manualCheck;
            return this;
        }

        public Builder setManualPictureType(int manualPictureType) {
            this.manualPictureType = manualPictureType;
            return this;
        }

        public Builder setPostLocationState(int postLocationState) {
            this.postLocationState = postLocationState;
            return this;
        }

        /**
         * Stored unchecked as milliseconds, so setTimeoutMillis(0) gives a config with
         * timeoutMillis 0 in place of the 3000 default.
         */
        public Builder setTimeoutMillis(long l) {
            this.timeoutMillis = l;
            return this;
        }

        public Builder setTipText(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.tipText = string;
            }
            return this;
        }

        /**
         * title and flowTitle are separate settings with separate defaults; setting one leaves the
         * other unchanged.
         */
        public Builder setTitle(String string) {
            if (!TextUtils.isEmpty(string)) {
                this.title = string;
            }
            return this;
        }
    }

}
