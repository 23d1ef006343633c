package org.fensadex.bdc;

/**
 * View ids used by findViewById; each value must equal the id compiled into the layouts.
 * AuthorizeActivity relies on agree, checkbox and closeDialog, and FloatingActionButton on text1,
 * so changing these breaks lookups and returns null views at runtime.
 */
public final class R$id {
    public static int FAUTH = 0x7F090002;
    public static int FAUTO = 0x7F090003;
    public static int agree = 0x7F090048;
    public static int bottom_layout = 0x7F090063;
    public static int btn_agree = 0x7F09006C;
    public static int btn_cancel = 0x7F09006D;
    public static int btn_disagree = 0x7F09006F;
    public static int btn_sure = 0x7F090071;
    public static int button2 = 0x7F090074;
    public static int button3 = 0x7F090075;
    public static int button4 = 0x7F090076;
    public static int cameraView = 0x7F09007B;
    public static int cancel = 0x7F09007C;
    public static int checkbox = 0x7F090089;
    public static int closeDialog = 0x7F09008F;
    public static int fl1 = 0x7F0900E2;
    public static int image = 0x7F0900FD;
    public static int imageTop = 0x7F0900FE;
    public static int image_close = 0x7F0900FF;
    public static int img_advertisement = 0x7F090100;
    public static int kuang = 0x7F09011A;
    public static int ll_djs = 0x7F090124;
    public static int ll_show = 0x7F090126;
    public static int lrcTv = 0x7F09012A;
    public static int nav_layout = 0x7F09013A;
    public static int previewView = 0x7F0901C6;
    public static int progressBar = 0x7F0901CA;
    public static int rl_all = 0x7F0901EB;
    public static int rl_showMessage = 0x7F0901EE;
    public static int rl_tiaoguo = 0x7F0901EF;
    public static int rl_zs = 0x7F0901F1;
    public static int scrollView = 0x7F0901FB;
    public static int surface = 0x7F090274;
    public static int surfaceView = 0x7F090275;
    public static int text0 = 0x7F090287;
    public static int text1 = 0x7F090288;
    public static int text_fxts = 0x7F09028C;
    public static int textview = 0x7F09028D;
    public static int tv_Tip = 0x7F0902A9;
    public static int tv_VoiceTxt = 0x7F0902AA;
    public static int tv_outSimilarity = 0x7F0902B3;
    public static int tv_show = 0x7F0902B6;
    public static int tv_showFPS = 0x7F0902B7;
    public static int tv_showMessage = 0x7F0902B8;
    public static int tv_time = 0x7F0902B9;
    public static int tv_title = 0x7F0902BA;
    public static int view01 = 0x7F0902C8;
    public static int view02 = 0x7F0902C9;
    public static int web_view = 0x7F090319;
    public static int webview = 0x7F09031A;

    private R$id() {
    }
}
