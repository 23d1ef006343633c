package org.fensadex.bdc;

/**
 * String resource ids; the value must match compiled resources.
 */
public final class R$string {
    public static int app_name = 0x7F10001F;

    private R$string() {
    }
}
