package com.example.authlibrary;

public final class R$xml {
    /**
     * These are XML resource IDs, type 0x13. Each one names a compiled res/xml file.
     */
    public static int network_security_config = 0x7f130001;
    public static int cytalin_camera_camera_preferences = 0x7f130002;

    /**
     * The constructor is private because the class only holds IDs.
     */
    private R$xml() {
    }
}
