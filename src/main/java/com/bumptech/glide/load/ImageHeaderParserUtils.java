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
    public static int getOrientation(List parsers, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream stream = inputStream;
        // The wrapper adds mark/reset to streams that lack it, so every parser starts reading from
        // the same position.
        if (!inputStream.markSupported()) {
            stream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Read limit is 5 MiB (5 * 1024 * 1024). If a parser reads past it, reset may throw
        // IOException.
        stream.mark(5242880);
        int n = parsers.size();
        int i = 0;
        while (i < n) {
            Object parser = parsers.get(i);
            // the stream is rewound after every parser, whether it found a value, failed or threw
            try {
                int orientation = ((ImageHeaderParser) parser).getOrientation(stream, arrayPool);
                if (orientation != -1)
                    return orientation;
                i++;
            }
            finally {
                stream.reset();
            }
        }

        return -1;
    }

    /**
     * Uses the same order and rewind rules as getOrientation. UNKNOWN means no parser recognised
     * the header.
     */
    public static ImageHeaderParser.ImageType getType(List parsers, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream stream = inputStream;
        if (!inputStream.markSupported()) {
            stream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        stream.mark(5242880);
        int n = parsers.size();
        int i = 0;
        while (i < n) {
            Object parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = ((ImageHeaderParser) parser).getType(stream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN)
                    return type;
                i++;
            }
            finally {
                stream.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The buffer is not rewound between parsers as the streams are, so each parser sees the buffer
     * as the previous one left it.
     */
    public static ImageHeaderParser.ImageType getType(List parsers, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int n = parsers.size();
        int i = 0;
        while (i < n) {
            ImageHeaderParser parser = (ImageHeaderParser)parsers.get(i);
            ImageHeaderParser.ImageType type = parser.getType(buffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN)
                return type;
            i++;
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
