package decode;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

/**
 * @desc 按MaxiCode模式解析纠错后的数据码字，得到文本
 */
public final class ResultBuilder {
    static final char SHIFTA = '\uFFF0';
    static final char SHIFTE = '\uFFF4';
    static final char TWOSHIFTA = '\uFFF5';
    static final char THREESHIFTA = '\uFFF6';
    static final char LATCHA = '\uFFF7';
    static final char LATCHB = '\uFFF8';
    static final char LOCK = '\uFFF9';
    static final char ECI = '\uFFFA';
    static final char NS = '\uFFFB';
    static final char PAD = '\uFFFC';
    static final String GS = "\u001D";
    static final String RS = "\u001E";

    /** 码字集 A 到 E，每集 64 个字符；U+FFF0 起为控制码 */
    static final String[] SETS = {
        "\rABCDEFGHIJKLMNOPQRSTUVWXYZ\uFFFA\u001C\u001D\u001E\uFFFB \uFFFC\"#$%&'()*+,-./0123456789:\uFFF1\uFFF2\uFFF3\uFFF4\uFFF8",
        "`abcdefghijklmnopqrstuvwxyz\uFFFA\u001C\u001D\u001E\uFFFB{\uFFFC}~\u007F;<=>?[\\]^_ ,./:@!|\uFFFC\uFFF5\uFFF6\uFFFC\uFFF0\uFFF2\uFFF3\uFFF4\uFFF7",
        "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D0\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D7\u00D8\u00D9\u00DA\uFFFA\u001C\u001D\u001E\uFFFB\u00DB\u00DC\u00DD\u00DE\u00DF\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089\uFFF7 \uFFF9\uFFF3\uFFF4\uFFF8",
        "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F7\u00F8\u00F9\u00FA\uFFFA\u001C\u001D\u001E\uFFFB\u00FB\u00FC\u00FD\u00FE\u00FF\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF\u008A\u008B\u008C\u008D\u008E\u008F\u0090\u0091\u0092\u0093\u0094\uFFF7 \uFFF2\uFFF9\uFFF4\uFFF8",
        "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000B\u000C\r\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A\uFFFA\uFFFC\uFFFC\u001B\uFFFB\u001C\u001D\u001E\u001F\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E\uFFF7 \uFFF2\uFFF3\uFFF9\uFFF8",
    };

    // 主信息中邮编、国家码、服务类别的位号（从 1 起，码字 0 的最高位为 1）
    static final int[] COUNTRY_BITS = {53, 54, 43, 44, 45, 46, 47, 48, 37, 38};
    static final int[] SERVICE_BITS = {55, 56, 57, 58, 59, 60, 49, 50, 51, 52};
    static final int[] POSTCODE_LENGTH_BITS = {39, 40, 41, 42, 31, 32};
    static final int[] POSTCODE_NUMBER_BITS = {33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24,
        13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2};

    /**
     * @param datawords 纠错后的数据码字（主信息 10 个，其后为次信息）
     * @param mode 模式 2 到 5
     */
    public static DecoderResult build(byte[] datawords, int mode) throws FormatException {
        String text;
        switch (mode) {
            case 2:
            case 3:
                String postcode;
                if (mode == 2) {
                    int length = bits(datawords, POSTCODE_LENGTH_BITS);
                    if (length > 9) {
                        throw FormatException.getFormatInstance();
                    }
                    String number = String.format("%09d", bits(datawords, POSTCODE_NUMBER_BITS));
                    postcode = number.substring(9 - length);
                } else {
                    // 模式 3 的邮编是 6 个 A 集字符，每个 6 位，尾部空格去掉
                    StringBuilder chars = new StringBuilder();
                    for (int i = 0; i < 6; i++) {
                        int[] charBits = new int[6];
                        for (int b = 0; b < 6; b++) {
                            charBits[b] = POSTCODE_LENGTH_BITS[0] - 6 * i + b - (b < 4 ? 0 : 12);
                        }
                        chars.append(SETS[0].charAt(bits(datawords, charBits)));
                    }
                    postcode = chars.toString().replaceAll(" +$", "");
                }
                String header = postcode + GS + String.format("%03d", bits(datawords, COUNTRY_BITS)) + GS
                    + String.format("%03d", bits(datawords, SERVICE_BITS)) + GS;
                String message = message(datawords, 10, 84);
                // 以 "[)>RS01GS" 开头的报文，把邮编等放在这 9 个字符之后
                if (message.startsWith("[)>" + RS + "01" + GS)) {
                    text = message.substring(0, 9) + header + message.substring(9);
                } else {
                    text = header + message;
                }
                break;
            case 4:
                text = message(datawords, 1, 93);
                break;
            case 5:
                text = message(datawords, 1, 77);
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecoderResult(datawords, text, null, String.valueOf(mode));
    }

    /** 按给定位号（从 1 起）依次读位，高位在前 */
    static int bits(byte[] words, int[] positions) {
        int value = 0;
        for (int position : positions) {
            int bit = position - 1;
            value = (value << 1) | ((words[bit / 6] >> (5 - bit % 6)) & 1);
        }
        return value;
    }

    static String message(byte[] words, int start, int length) {
        StringBuilder sb = new StringBuilder();
        int set = 0;
        int lastSet = 0;
        int shift = -1;
        for (int i = start; i < start + length; i++) {
            char c = SETS[set].charAt(words[i]);
            if (c >= SHIFTA && c <= SHIFTE) {
                lastSet = set;
                set = c - SHIFTA;
                shift = 1;
            } else if (c == TWOSHIFTA || c == THREESHIFTA) {
                lastSet = set;
                set = 0;
                shift = c == TWOSHIFTA ? 2 : 3;
            } else if (c == LATCHA || c == LATCHB) {
                set = c == LATCHA ? 0 : 1;
                shift = -1;
            } else if (c == LOCK) {
                shift = -1;
            } else if (c == NS) {
                // 数字压缩：后 5 个码字为 30 位整数，9 位数字
                int number = 0;
                for (int k = 0; k < 5; k++) {
                    number = (number << 6) | words[++i];
                }
                sb.append(String.format("%09d", number));
            } else if (c == ECI) {
                // ECI 指示码占 1 到 4 个码字，字符集仍按码字集解释
                int first = words[++i];
                i += first < 32 ? 0 : first < 48 ? 1 : first < 56 ? 2 : 3;
            } else {
                sb.append(c);
            }
            if (shift-- == 0) {
                set = lastSet;
            }
        }
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == PAD) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
