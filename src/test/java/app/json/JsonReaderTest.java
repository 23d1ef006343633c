package app.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonReaderTest {
    @Test
    public void aFloatDefaultReadsAFloat() {
        // The Float default picks the return type, so the stored 0.75 comes back as a Float.
        Float value = JsonReader.getValue("{\"Similarity\":0.75}", "Similarity", 0f);
        assertEquals(0.75f, value, 0f);
    }
}
