package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class ImageHeaderParserUtils {
    public ImageHeaderParserUtils() {
    }

    /**
     * Parsers are tried in list order and the first result other than -1 wins. A null stream
     * returns -1 without reading the list.
     */
    public static int getOrientation(List paramList, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream localInputStream = inputStream;
        // The wrapper adds mark/reset to streams that lack it, so every parser starts reading from
        // the same position.
        if (!inputStream.markSupported()) {
            localInputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Read limit is 5 MiB (5 * 1024 * 1024). If a parser reads past it, reset may throw
        // IOException.
        localInputStream.mark(5242880);
        int n = paramList.size();
        int i = 0;
        while (i < n) {
            Object localObject = paramList.get(i);
            // the stream is rewound after every parser, whether it found a value, failed or threw
            try {
                int j = ((ImageHeaderParser) localObject).getOrientation(localInputStream, arrayPool);
                if (j != -1)
                    return j;
                i++;
            }
            finally {
                localInputStream.reset();
            }
        }

        return -1;
    }

    /**
     * Uses the same order and rewind rules as getOrientation. UNKNOWN means no parser recognised
     * the header.
     */
    public static ImageHeaderParser.ImageType getType(List paramList, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream localInputStream = inputStream;
        if (!inputStream.markSupported()) {
            localInputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        localInputStream.mark(5242880);
        int n = paramList.size();
        int i = 0;
        while (i < n) {
            Object localObject = paramList.get(i);
            try {
                ImageHeaderParser.ImageType localImageType = ((ImageHeaderParser) localObject).getType(localInputStream);
                if (localImageType != ImageHeaderParser.ImageType.UNKNOWN)
                    return localImageType;
                i++;
            }
            finally {
                localInputStream.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The buffer is not rewound between parsers as the streams are, so each parser sees the buffer
     * as the previous one left it.
     */
    public static ImageHeaderParser.ImageType getType(List paramList, ByteBuffer paramByteBuffer) throws IOException {
        if (paramByteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int n = paramList.size();
        int i = 0;
        while (i < n) {
            ImageHeaderParser localImageHeaderParser = (ImageHeaderParser)paramList.get(i);
            ImageHeaderParser.ImageType localImageType = localImageHeaderParser.getType(paramByteBuffer);
            if (localImageType != ImageHeaderParser.ImageType.UNKNOWN)
                return localImageType;
            i++;
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
