package decode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.ChecksumException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;

public class DataDecoderTest {

    /** A mode-4 MaxiCode grid: set A text, padded, with Reed-Solomon check words, laid out module by module. */
    static BitMatrix grid(String text) {
        // 144 codewords in all: 10 primary (mode plus 9 data), 10 primary check words, 84
        // secondary data words and 40 secondary check words.
        int[] words = new int[144];
        words[0] = 4;
        int[] data = new int[93];
        java.util.Arrays.fill(data, 33); // PAD
        for (int i = 0; i < text.length(); i++) {
            // Characters outside set A give -1, and text over 93 characters overflows data, so
            // callers pass short set A text.
            data[i] = ResultBuilder.SETS[0].indexOf(text.charAt(i));
        }
        System.arraycopy(data, 0, words, 1, 9);
        System.arraycopy(data, 9, words, 20, 84);
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] primary = new int[20];
        System.arraycopy(words, 0, primary, 0, 10);
        rs.encode(primary, 10);
        System.arraycopy(primary, 10, words, 10, 10);
        for (int parity = 0; parity < 2; parity++) {
            // The secondary words are interleaved. Even positions form one block and odd positions
            // the other, each 42 data words plus 20 check words.
            int[] block = new int[62];
            for (int k = 0; k < 42; k++) {
                block[k] = words[20 + parity + 2 * k];
            }
            rs.encode(block, 20);
            for (int k = 0; k < 20; k++) {
                words[104 + parity + 2 * k] = block[42 + k];
            }
        }
        BitMatrix matrix = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = BitMatrixParser.MODULE_BITS[y][x];
                // Bits are numbered six per codeword from its high bit: bit 13 is word 2 shifted
                // right by 4. Negative entries are modules that carry no bit.
                if (bit >= 0 && (words[bit / 6] >> (5 - bit % 6) & 1) == 1) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

    @Test
    public void gridDecodesToItsTextAndMode() throws Exception {
        BitMatrix matrix = grid("MAXICODE 2026-12-12");
        // Five modules of the secondary message flipped: within correction.
        for (int x = 0; x < 5; x++) {
            matrix.flip(x * 2, 30);
        }
        DecoderResult result = new DataDecoder().decode(matrix, null);
        assertEquals("MAXICODE 2026-12-12", result.getText());
        // The decoder reports the mode as the EC level.
        assertEquals("4", result.getECLevel());
        // the library's own MaxiCode decoder reads the same grid the same way
        assertEquals(result.getText(), new com.google.zxing.maxicode.decoder.Decoder().decode(matrix).getText());
    }

    @Test(expected = ChecksumException.class)
    public void damagedPrimaryPastCorrectionThrowsChecksum() throws Exception {
        BitMatrix matrix = grid("MAXICODE");
        // rows 9-23 around the centre hold the primary message: damage far more than 5 of its 20 words
        for (int y = 9; y < 24; y++) {
            for (int x = 8; x < 22; x++) {
                if (BitMatrixParser.MODULE_BITS[y][x] >= 0) {
                    matrix.flip(x, y);
                }
            }
        }
        new DataDecoder().decode(matrix, null);
    }
}
