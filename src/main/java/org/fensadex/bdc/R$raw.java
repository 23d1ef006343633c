package org.fensadex.bdc;

/**
 * Raw resource ids; values must match the packaged raw files.
 */
public final class R$raw {
    public static int diya = 0x7F0F0001;
    public static int face_dt = 0x7F0F0002;
    public static int face_rljz = 0x7F0F0003;
    public static int face_tt = 0x7F0F0004;
    public static int face_zy = 0x7F0F0005;
    public static int face_zyyt = 0x7F0F0006;
    public static int face_zz = 0x7F0F0007;

    private R$raw() {
    }
}
