// Stand-in for the liveness engine's image list (vendor native SDK, served by no registry): the NV21
// frames the session kept, each with its size.
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import java.util.ArrayList;
import java.util.List;

public class ImageList {
    private final List<Image> images = new ArrayList<>();

    void add(byte[] data, int width, int height) {
        images.add(new Image(data, width, height));
    }

    public int size() { return images.size(); }

    public Image get(int index) { return images.get(index); }

    public static class Image {
        private byte[] data;
        private final int width;
        private final int height;

        Image(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public byte[] getData() { return data; }

        public void release() { data = null; }
    }
}
