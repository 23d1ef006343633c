package decode;

import java.util.Map;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * @desc 数据解码
 */
public final class DataDecoder {
    public final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

    public DataDecoder() {
    }

    /**
     *
     * @param data data数组
     * @param dataOffset 数据块在data中的起始偏移
     * @param dataCodeWords 数据码字数
     * @param ecCodeWords 纠错码字数
     * @param ecCodeWordOffset 0表示处理全部码字,1表示只处理偶数位置,2表示只处理奇数位置
     */
    public final void decodeBlock(byte[] data, int dataOffset, int dataCodeWords, int ecCodeWords, int ecCodeWordOffset) throws ChecksumException {
        // Total codewords in the block. With offset 1 or 2 only every other one is used, e.g.
        // (84+40)/2 = 62 entries with 40/2 = 20 error-correction words.
        int toReadCodeWords = (dataCodeWords + ecCodeWords);

        // 隔位处理时只需要一半的空间
        int[] buffer = new int[toReadCodeWords / ((ecCodeWordOffset == 0) ? 1 : 2)];

        for (int y = 0; y < toReadCodeWords; y++) {
            // Offset 1 picks even y and offset 2 picks odd y, so the two calls together cover the
            // whole block.
            if (ecCodeWordOffset == 0 || (y % 2) == ecCodeWordOffset - 1) {

                // 隔位读取时索引减半
                buffer[y / ((ecCodeWordOffset == 0) ? 1 : 2)] = data[y + dataOffset] & 0xFF;
            }
        }

        // A correction failure is reported as the library's checksum error.
        try {
            // 纠错
            decoder.decode(buffer, ecCodeWords / ((ecCodeWordOffset == 0) ? 1 : 2));
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }

        // 将纠正后的数据写回data数组
        for (int y = 0; y < dataCodeWords; y++) {
            // Only data codewords are written back; the corrected error-correction words stay in
            // buffer.
            if (ecCodeWordOffset == 0 || (y % 2) == ecCodeWordOffset - 1) {
                data[y + dataOffset] = (byte) buffer[y / ((ecCodeWordOffset == 0) ? 1 : 2)];
            }
        }
    }

    /**
     * <p>从矩阵中读出码字,纠错后解码.</p>
     *
     * @param matrix 码图的位矩阵
     * @return 解码结果
     * @throws ChecksumException 纠错失败时
     * @throws FormatException 模式不支持时
     */

    public DecoderResult decode(BitMatrix matrix, Map hints) throws ChecksumException, FormatException {
        final BitMatrixParser parser = new BitMatrixParser(matrix);

        final byte[] dataWords = parser.readCodewords();

        //先处理第一个数据块
        decodeBlock(dataWords, 0, 10, 10, 0);
        // Read only after the first block is corrected, because the mode sits in its low
        // four bits.
        final int mode = dataWords[0] & 0x0F;

        // EC 在 dataWords[10:19]
        //再处理第二个数据块
        final byte[] result;


        // Modes 2 to 4 and mode 5 split the second block differently into data and
        // error-correction codewords; any other value is rejected.
        switch (mode) {
            case 2:
            case 3:
            case 4:
                decodeBlock(dataWords, 20, 84, 40, 1);
                decodeBlock(dataWords, 20, 84, 40, 2);
                result = new byte[94];
                break;
            case 5:
                decodeBlock(dataWords, 20, 68, 56, 1);
                decodeBlock(dataWords, 20, 68, 56, 2);
                result = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }

        // The result keeps the first 10 data codewords, skips their 10 error-correction words,
        // then appends the second block's data, e.g. 10 + 68 = 78 for mode 5.
        System.arraycopy(dataWords, 0, result, 0, 10);
        System.arraycopy(dataWords, 20, result, 10, result.length - 10);

        return ResultBuilder.build(result, mode);
    }
}
