package t4;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The sound track of an mp4 (16-bit little-endian PCM, "sowt") as raw 16 kHz mono 16-bit PCM.
 */
public class PcmConverter {
    public static final int RATE = 16000;

    public String inPath;
    public String outPath;

    public PcmConverter(String inPath, String outPath) {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    public void convert() throws IOException {
        Movie movie = MovieCreator.build(inPath);
        Track track = null;
        // There is no break, so with several sound tracks the last one is used.
        for (Track candidate : movie.getTracks()) {
            if ("soun".equals(candidate.getHandler())) {
                track = candidate;
            }
        }
        if (track == null || !(track.getSampleDescriptionBox().getSampleEntry() instanceof AudioSampleEntry)) {
            throw new IOException("no sound track in " + inPath);
        }
        AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
        // Only 16-bit little-endian samples are read below; other encodings are refused.
        if (!"sowt".equals(entry.getType()) || entry.getSampleSize() != 16) {
            throw new IOException("unsupported sound " + entry.getType() + "/" + entry.getSampleSize());
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (Sample sample : track.getSamples()) {
            ByteBuffer buffer = sample.asByteBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            raw.write(bytes);
        }
        // A channel count of 0 is treated as mono, so the divisions below stay valid.
        int channels = Math.max(1, entry.getChannelCount());
        ByteBuffer in = ByteBuffer.wrap(raw.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int frames = in.remaining() / 2 / channels;
        // For example, 1 s of 48 kHz stereo is 192000 bytes, which is 48000 frames and 16000
        // output frames.
        int outFrames = (int) ((long) frames * RATE / entry.getSampleRate());
        ByteBuffer out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            // Picks the nearest earlier source frame with no filtering; at 48 kHz, output frame i
            // reads frame 3i.
            int frame = (int) ((long) i * entry.getSampleRate() / RATE);
            int sum = 0;
            // The channels are averaged into one mono sample.
            for (int c = 0; c < channels; c++) {
                sum += in.getShort((frame * channels + c) * 2);
            }
            out.putShort((short) (sum / channels));
        }
        try (FileOutputStream fos = new FileOutputStream(outPath)) {
            fos.write(out.array());
        }
    }
}
