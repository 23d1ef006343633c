package org.fensadex.bdc;

/**
 * Dimension resource ids; values must match compiled resources.
 */
public final class R$dimen {
    public static int LRC_txt_size = 0x7F070005;
    public static int voice_txt_size = 0x7F0700D3;

    private R$dimen() {
    }
}
