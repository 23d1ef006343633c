package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;

import app.face2.FaceDetectHelper;
import app.telemetry.LightSensor;
import app.telemetry.VideoRecorder;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.util.ByteBufferByteChannel;

import mp4.box.AbstractBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPartsTest {

    /** SOI, an APP1 Exif segment whose one IFD entry is the orientation, EOI. */
    static byte[] jpegWithOrientation(int orientation) {
        // Segment length 34 covers its own two length bytes plus 32 more: "Exif" and two zeros
        // (6), the big-endian TIFF header (8), the entry count (2), one 12-byte entry and a 4-byte
        // next-IFD offset. The value must fit in one byte.
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xD9};
    }

    @Test
    public void headerParsersReadTheJpegOrientationAndType() throws IOException {
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        byte[] jpeg = jpegWithOrientation(6);
        // This stream refuses mark, so the orientation has to be read without any reset.
        InputStream unmarkable = new FilterInputStream(new ByteArrayInputStream(jpeg)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable, new LruArrayPool()));
        assertEquals(ImageHeaderParser.ImageType.JPEG,
            ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(jpeg), new LruArrayPool()));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(jpeg)));
        // A null stream yields -1 rather than an exception.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, null, new LruArrayPool()));
    }

    @Test
    public void boxWritesBytesThatParseAndWriteBackTheSame() throws IOException {
        // The size is the 8-byte header (4-byte size and 4-byte type) plus the payload: 8 + 5 =
        // 13.
        AbstractBox box = new AbstractBox("free") {
            final byte[] payload = {1, 2, 3, 4, 5};

            @Override
            public long getSize() {
                return 8 + payload.length;
            }

            @Override
            public void getBox(WritableByteChannel channel) throws IOException {
                ByteBuffer buffer = ByteBuffer.allocate((int) getSize());
                // The flip rewinds the buffer to 0, so the channel writes all 13 bytes.
                buffer.putInt((int) getSize()).put(getType().getBytes()).put(payload).flip();
                channel.write(buffer);
            }
        };
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        box.getBox(Channels.newChannel(written));

        IsoFile isoFile = new IsoFile(new com.googlecode.mp4parser.MemoryDataSourceImpl(written.toByteArray()));
        Box parsed = isoFile.getBoxes().get(0);
        assertEquals("free", parsed.getType());
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        isoFile.getBox(Channels.newChannel(again));
        // Parsing and then writing again must reproduce the written bytes exactly.
        assertArrayEquals(written.toByteArray(), again.toByteArray());

        isoFile.addBox(box);
        // addBox has to make the file the box's parent.
        assertSame(isoFile, box.getParent());
        try {
            // A box that only writes must throw a RuntimeException here. The AssertionError below
            // is not a RuntimeException, so it is not caught.
            box.parse(null, null, 0, null);
            throw new AssertionError("a write-only box parsed");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void recordingIsNamedAndIndexedOnce() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
        // The save directory is static, so it applies to every later VideoFileName.
        VideoFileName.setSaveDirectory(dir.getPath());
        // A null path asks for a generated name: "video_", eight digits, "_", six digits, ".mp4".
        VideoFileName name = new VideoFileName(null);
        File out = name.getOutputFile();
        assertEquals(dir, out.getParentFile());
        assertTrue(out.getName().matches("video_\\d{8}_\\d{6}\\.mp4"));
        // A path that is given is used as it stands.
        assertEquals("/x/own.mp4", new VideoFileName("/x/own.mp4").getOutputPath());
        // An 8-byte file, so the indexed row must report _size 8.
        java.nio.file.Files.write(out.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMedia media = org.robolectric.Robolectric.setupContentProvider(FakeMedia.class, "media");
        // The second insert of the same file must find the first row through the _data query and
        // add nothing.
        MediaStoreHelper.insertIntoMediaStore(resolver, out);
        MediaStoreHelper.insertIntoMediaStore(resolver, out);
        assertEquals(1, media.rows.size());
        assertEquals(out.getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        assertEquals(8, (int) media.rows.get(0).getAsInteger("_size"));
    }

    /** The media provider: keeps inserted rows, answers a query on _data. */
    public static class FakeMedia extends android.content.ContentProvider {
        final List<ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Row ids start at 1, matching the ids that insert appends to its URIs.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAsString("_data").equals(args[0])) {
                    cursor.addRow(new Object[] {i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoRecorderPreparesRecordsAndHandsTheCameraBack() {
        Camera camera = Camera.open();
        VideoRecorder recorder = VideoRecorder.getInstance();
        recorder.setCamera(camera, true);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        recorder.setOutputFile(out);
        assertTrue(recorder.prepare(true));
        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        assertEquals(out.getPath(), shadow.getOutputPath());
        assertEquals(640, shadow.getVideoWidth());
        assertSame(camera, shadow.getCamera());
        // After prepare, the camera is unlocked and handed to the MediaRecorder.
        assertEquals(false, shadowOf(camera).isLocked());
        recorder.start();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        recorder.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // stop releases the MediaRecorder and clears the field.
        assertEquals(null, recorder.recorder);
    }

    @Test
    public void lightSensorReportsTheLastLux() {
        LightSensor light = LightSensor.getInstance();
        // -1 means no reading has arrived yet.
        assertEquals(-1f, light.getLux(), 0f);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(sensor);
        light.start(RuntimeEnvironment.getApplication());
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {321f}).build());
        assertEquals(321f, light.getLux(), 0f);
        light.stop();
        // stop must unregister the listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void faceDetectionOnABlankImageFindsNone() {
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.RGB_565);
        // A uniform 64x64 bitmap must give an empty list, not null.
        assertEquals(0, FaceDetectHelper.detectFaces(blank).size());
    }
}
