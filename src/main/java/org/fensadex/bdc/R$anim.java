package org.fensadex.bdc;

/**
 * Animation resource ids; values must match the compiled resource table.
 */
public final class R$anim {
    public static int fade_in = 0x7F01001A;
    public static int push_bottom_in = 0x7F01002E;
    public static int push_bottom_out = 0x7F01002F;

    private R$anim() {
    }
}
