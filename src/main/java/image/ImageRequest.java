/*
 * Operations to clear, enable, select and reset an image request.
 */
package image;

public interface ImageRequest {

    void clear();

    void setEnabled(boolean enabled);

    void setSelected(boolean selected);

    void reset();
}
