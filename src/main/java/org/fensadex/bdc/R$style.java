package org.fensadex.bdc;

/**
 * Style resource ids; values must match the packaged themes.
 */
public final class R$style {
    public static int AnimBottom = 0x7F110002;
    public static int AppTheme = 0x7F110007;
    public static int MyDialogStyleBottom = 0x7F1100AB;
    public static int NavPage = 0x7F1100AD;
    public static int StartTheme = 0x7F1100DF;

    private R$style() {
    }
}
