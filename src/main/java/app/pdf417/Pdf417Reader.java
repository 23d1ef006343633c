/*
 * Decodes PDF417 barcodes in a ZXing BinaryBitmap by calling the library's Detector and
 * PDF417ScanningDecoder directly. decodeAll takes the eight corner points of each detected symbol,
 * limits its codeword width with minDistance and maxDistance, and builds a Result holding the
 * error-correction level and, when there is one, this package's Pdf417Metadata. decode wraps
 * decodeAll for a single symbol. The reader keeps no state.
 */
package app.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * @FileName:
 *          app.pdf417.Pdf417Reader
 * @Function:
 *          Description: 实现PDF417码的解码
 **/
public final class Pdf417Reader implements Reader {

    /**
     * Measures x-distance only, cut to an int; a null point gives 0 so it cannot raise a maximum.
     */
    public static int rawDistance(ResultPoint point1, ResultPoint point2) {
        if (point1 == null || point2 == null) {
            return 0;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Takes the smallest of four x-distances between corner pairs; the 6-2 and 7-3 pairs are
     * scaled by 17/18 with integer division, e.g. 180 gives 3060/18 = 170.
     */
    public static int minDistance(ResultPoint[] points) {
        return Math.min(Math.min(rawDistanceOrMax(points[0], points[4]), rawDistanceOrMax(points[6], points[2]) * 17 / 18),
            Math.min(rawDistanceOrMax(points[1], points[5]), rawDistanceOrMax(points[7], points[3]) * 17 / 18));
    }

    /**
     * 起始点有距离时，直接求距离，如果没有则直接返回最大距离
     */
    public static int rawDistanceOrMax(ResultPoint point1, ResultPoint point2) {
        // A null point gives Integer.MAX_VALUE instead of 0, because 0 would win every comparison
        // in minDistance.
        if (point1 == null || point2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Uses the same pairs and 17/18 scaling as minDistance but keeps the largest, through
     * rawDistance.
     */
    public static int maxDistance(ResultPoint[] points) {
        return Math.max(Math.max(rawDistance(points[0], points[4]), rawDistance(points[6], points[2]) * 17 / 18),
            Math.max(rawDistance(points[1], points[5]), rawDistance(points[7], points[3]) * 17 / 18));
    }

    public static Result[] decodeAll(BinaryBitmap image,
        Map hints, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<Result>();
        // multiple tells the detector whether to look for more than one symbol; each entry of
        // getPoints is one symbol's corners.
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // A decode failure throws out of the loop, so any results already built for other
            // symbols are lost.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
                points[4], points[5], points[6], points[7],
                minDistance(points), maxDistance(points));
            Result result = new Result(
                decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // getOther is cast to the library metadata type before being converted.
            Pdf417Metadata pdf417Metadata = toMetadata((PDF417ResultMetadata) decoderResult.getOther());
            if (pdf417Metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417Metadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Decodes with null hints.
        return decode(image, null);
    }

    /** The library hands back its own metadata type; the result carries this package's one. */
    static Pdf417Metadata toMetadata(PDF417ResultMetadata libraryMetadata) {
        // A null input gives null, and decodeAll then attaches no extra metadata.
        if (libraryMetadata == null) {
            return null;
        }
        Pdf417Metadata metadata = new Pdf417Metadata();
        metadata.setSegmentIndex(libraryMetadata.getSegmentIndex());
        metadata.setFileId(libraryMetadata.getFileId());
        metadata.setOptionalData(libraryMetadata.getOptionalData());
        metadata.setLastSegment(libraryMetadata.isLastSegment());
        return metadata;
    }

    /**
     * 解码图片，返回解码数据
     */
    @Override
    public Result decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
        // Single-code decode: throws NotFoundException when nothing was found, otherwise returns only the
        // first result.
        Result[] results = decodeAll(image, hints, false);
        if (results == null || results.length == 0 || (results[0] == null)) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    /**
     * Nothing is kept between calls, so there is nothing to reset.
     */
    @Override
    public void reset() {}
}
