package common;

/**
 * Texts and answers of a confirm dialog; the caller overrides the answers it needs.
 */
public abstract class ConfirmCallback {
    public String title;
    public String message;
    public String agreeText;
    public String disagreeText;

    /**
     * Every answer does nothing unless the caller overrides it.
     */
    public void onAgree() {
    }

    public void onDisagree() {
    }

    public void onCancel() {
    }
}
