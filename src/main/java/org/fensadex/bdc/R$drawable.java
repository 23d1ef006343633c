package org.fensadex.bdc;

/**
 * Drawable resource ids; each value has to match the resource table packaged with the app.
 */
public final class R$drawable {
    public static int bg_button_blue = 0x7F080051;
    public static int bg_button_blue_disabled = 0x7F080052;
    public static int bg_button_gray = 0x7F080053;
    public static int ic_action_close = 0x7F08005F;
    public static int ic_launcher_background = 0x7F080061;
    public static int ic_launcher_foreground = 0x7F080062;
    public static int lift_on_touch = 0x7F080064;
    public static int ps_image_placeholder = 0x7F0800AE;
    public static int shape_blue_btn = 0x7F08012A;
    public static int shape_round_gray = 0x7F08012B;
    public static int shape_tiaoguo = 0x7F08012C;
    public static int yw_1222_0670 = 0x7F080150;

    private R$drawable() {
    }
}
