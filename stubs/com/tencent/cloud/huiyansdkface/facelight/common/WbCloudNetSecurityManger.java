// Stand-in for the vendor face SDK's key maker: a random 16-character AES key per request.
package com.tencent.cloud.huiyansdkface.facelight.common;

import java.security.SecureRandom;

public class WbCloudNetSecurityManger {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String generateKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
