package org.fensadex.bdc;

/**
 * Layout resource ids; dialog_authorize2 and layout_floating_button are inflated directly by the
 * activity and overlay, so their values must match the packaged layouts.
 */
public final class R$layout {
    public static int activity_advertisement = 0x7F0C001C;
    public static int activity_agreement = 0x7F0C001D;
    public static int activity_auth_camera = 0x7F0C001E;
    public static int activity_auth_light = 0x7F0C001F;
    public static int activity_auth_reader = 0x7F0C0020;
    public static int activity_camera = 0x7F0C0021;
    public static int activity_main = 0x7F0C0023;
    public static int activity_surcam = 0x7F0C0029;
    public static int activity_surcam2 = 0x7F0C002A;
    public static int activity_surcam_new = 0x7F0C002B;
    public static int activity_temp = 0x7F0C002C;
    public static int activity_web = 0x7F0C002F;
    public static int activity_welcome = 0x7F0C0030;
    public static int dialog_auth_sure = 0x7F0C0035;
    public static int dialog_authorize2 = 0x7F0C0036;
    public static int dialog_risk_warning = 0x7F0C0037;
    public static int layout_floating_button = 0x7F0C0039;
    public static int pay_result = 0x7F0C0066;

    private R$layout() {
    }
}
