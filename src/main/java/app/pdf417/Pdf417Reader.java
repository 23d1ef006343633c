package app.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import u3.d;
import u3.f_2;
import u3.i_2;
import u3.j_2;
import u3.l_2;
import u3.m_2;
import u3.n_2;

import z3.e_2;

/**
 * @FileName:
 *          app.pdf417.Pdf417Reader
 * @Function:
 *          Description: 实现PDF417码的解码
 **/
public final class Pdf417Reader implements j_2 {

    /**
     * Returns 0 when either point is null, so a missing pair never raises maxDistance.
     */
    public static int rawDistance(n_2 point1, n_2 point2) {
        if (point1 == null || point2 == null) {
            return 0;
        }
        return (int) Math.abs(point1.c() - point2.c());
    }

    public static int minDistance(n_2[] points) {
        // Integer arithmetic is used, and the 6/2 and 7/3 pairs are scaled by 17/18. For example,
        // 180 * 17 / 18 = 170. A null point in a pair gives Integer.MAX_VALUE before scaling.
        return Math.min(Math.min(rawDistanceOrMax(points[0], points[4]), rawDistanceOrMax(points[6], points[2]) * 17 / 18),
            Math.min(rawDistanceOrMax(points[1], points[5]), rawDistanceOrMax(points[7], points[3]) * 17 / 18));
    }

    /**
     * 起始点有距离时，直接求距离，如果没有则直接返回最大距离
     */
    public static int rawDistanceOrMax(n_2 point1, n_2 point2) {
        if (point1 == null || point2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(point1.c() - point2.c());
    }

    public static int maxDistance(n_2[] points) {
        return Math.max(Math.max(rawDistance(points[0], points[4]), rawDistance(points[6], points[2]) * 17 / 18),
            Math.max(rawDistance(points[1], points[5]), rawDistance(points[7], points[3]) * 17 / 18));
    }

    /**
     * Produces one result for each point set the detector returns. Only points[4..7] and the
     * min/max bounds reach the decoder.
     */
    public static l_2[] decodeAll(u3.c_2 image,
        Map hints, boolean multiple) throws d, f_2, i_2 {
        List<l_2> results = new ArrayList<l_2>();
        o4.b_2 detectorResult = o4.a_2.c(image, hints, multiple);
        for (n_2[] points : (List<n_2[]>) detectorResult.b()) {
            e_2 decoderResult = m4.j_2.i(detectorResult.a(),
                points[4], points[5], points[6], points[7],
                minDistance(points), maxDistance(points));
            l_2 result = new l_2(
                decoderResult.g(), decoderResult.d(), points, u3.a_2.PDF_417);
            result.h(m_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            Pdf417Metadata pdf417Metadata = (Pdf417Metadata) decoderResult.c();
            // Metadata is attached only when the decoder supplied one.
            if (pdf417Metadata != null) {
                result.h(m_2.PDF417_EXTRA_METADATA, pdf417Metadata);
            }
            results.add(result);
        }
        return results.toArray(new l_2[results.size()]);
    }

    /**
     * 解码图片，返回解码数据
     */
    @Override
    public l_2 a(u3.c_2 image, Map hints) throws d, f_2, i_2 {
        // Single-code decode: throws i_2.a() when nothing was found, otherwise returns only the
        // first result.
        l_2[] results = decodeAll(image, hints, false);
        if (results == null || results.length == 0 || (results[0] == null)) {
            throw i_2.a();
        }
        return results[0];
    }

    @Override
    public void b() {}
}
