package org.fensadex.bdc;

/**
 * XML resource id; must match the compiled resource.
 */
public final class R$xml {
    public static int file_paths = 0x7F130000;

    private R$xml() {
    }
}
