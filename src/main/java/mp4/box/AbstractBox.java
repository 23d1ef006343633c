/*
 * Base for MP4 boxes holding a type string fixed at construction and a parent container assigned
 * through setParent. Subclasses supply the remaining Box methods.
 */
package mp4.box;

import com.googlecode.mp4parser.DataSource;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Box that can only be written; its offset cannot be read and it cannot be parsed.
 */
public abstract class AbstractBox implements Box {
    private final String type;
    private Container parent;

    public AbstractBox(String type) {
        this.type = type;
    }

    /**
     * Any caller asking for a position gets a RuntimeException.
     */
    public long getOffset() {
        throw new RuntimeException("It's a´write only box");
    }

    @Override
    public Container getParent() {
        // Null until a container calls setParent.
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void parse(DataSource byteChannel, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException {
        // Reading a box of this kind from a data source always fails with a RuntimeException.
        throw new RuntimeException("It's a´write only box");
    }
}
