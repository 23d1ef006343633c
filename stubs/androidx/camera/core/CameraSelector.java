// Stand-in for androidx.camera.core.CameraSelector (CameraX, not served here): picks a camera by the way it faces.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_UNKNOWN = -1;
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final int LENS_FACING_EXTERNAL = 2;
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);

    public final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {
        private int lensFacing = LENS_FACING_UNKNOWN;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        /**
         * With no lens set this gives UNKNOWN, whereas a CameraX selector with no lens set matches
         * any camera.
         */
        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
