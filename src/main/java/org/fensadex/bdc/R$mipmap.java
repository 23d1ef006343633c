package org.fensadex.bdc;

/**
 * Mipmap resource ids, such as launcher icons; each value has to match the packaged resources.
 */
public final class R$mipmap {
    public static int ic_launcher = 0x7F0D0007;
    public static int ic_launcher_foreground = 0x7F0D0008;
    public static int ic_launcher_round = 0x7F0D0009;
    public static int icon_auth_head2 = 0x7F0D000A;
    public static int icon_close = 0x7F0D000B;
    public static int icon_close_black = 0x7F0D000C;
    public static int icon_pad_bg = 0x7F0D000E;
    public static int screen = 0x7F0D002D;
    public static int square = 0x7F0D002E;

    private R$mipmap() {
    }
}
