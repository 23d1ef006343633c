/*
 * Holds the segment details of one decoded PDF417 symbol: its segment index, file id, optional
 * data and whether it is the last segment, all set through setters by Pdf417Reader.
 */
package app.pdf417;

/**
 * @FileName:
 *          app.pdf417.Pdf417Metadata
 * @Function:
 *          Description: PDF417数据结构
 **/
public final class Pdf417Metadata {

    public int segmentIndex;

    public String fileId;

    public int[] optionalData;

    public boolean lastSegment;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setOptionalData(int[] optionalData) {
        this.optionalData = optionalData;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }
}
