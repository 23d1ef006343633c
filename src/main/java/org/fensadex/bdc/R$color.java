package org.fensadex.bdc;

/**
 * Color resource ids; they must match the packaged resources.
 */
public final class R$color {
    public static int blue_end = 0x7F060024;
    public static int blue_start = 0x7F060025;
    public static int colorAccent = 0x7F060037;
    public static int colorPrimary = 0x7F060038;
    public static int colorPrimaryDark = 0x7F060039;
    public static int ic_launcher_background = 0x7F06004A;
    public static int super_green_dark = 0x7F0600D1;
    public static int super_yellow = 0x7F0600D2;

    private R$color() {
    }
}
