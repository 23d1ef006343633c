package mp4.box;

import com.googlecode.mp4parser.DataSource;

import i3.b_2;
import i3.e_2;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Box that can only be written; its offset cannot be read and it cannot be parsed.
 */
public abstract class AbstractBox implements b_2 {
    /**
     * Reading the offset always throws, so callers must never ask a write-only box for its
     * position in a file.
     */
    private final String type;
    private e_2 parent;

    public AbstractBox(String type) {
        this.type = type;
    }

    public long getOffset() {
        throw new RuntimeException("It's a´write only box");
    }

    @Override
    public e_2 getParent() {
        return parent;
    }

    @Override
    public void setParent(e_2 parent) {
        this.parent = parent;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Parsing always throws. These boxes are only built in memory and written out, never read
     * back.
     */
    @Override
    public void parse(DataSource byteChannel, ByteBuffer header, long contentSize, h3.b_2 boxParser) throws IOException {
        throw new RuntimeException("It's a´write only box");
    }
}
