/*
 * Validates crop width, vertical offset, mirroring and pre-rotation settings, stores them, and
 * exposes them through getters.
 */
package liveness;

import logging.Logger;

public class ImageProcessParameter
{
  public boolean mirrored;
  public float cropWidthPercent;
  public float verticalOffsetPercent;
  public int preRotationDegree;
  
  public ImageProcessParameter(boolean isMirrored, float cropWidthPercent, float verticalOffsetPercent, int preRotationDegree)
  {
    // The width share must lie in (0, 1]; zero or anything above one throws.
    if ((cropWidthPercent <= 0.0F) || (cropWidthPercent > 1.0F)) {
      throw new IllegalArgumentException("cropWidthPercent应当在[0,1)区间");
    }
    // The offset must lie in [0, 1).
    if ((verticalOffsetPercent < 0.0F) || (verticalOffsetPercent >= 1.0F)) {
      throw new IllegalArgumentException("verticalOffsetPercent应当在(0,1]区间");
    }
    // Only right-angle rotations are accepted.
    if ((preRotationDegree != 0) && (preRotationDegree != 90) && (preRotationDegree != 180) && (preRotationDegree != 270)) {
      throw new IllegalArgumentException("preRotationDegree 应当是 0 90 180 270");
    }
    // This is a soft check: crop 0.6 leaves a 0.2 margin on each side, and offset 0.5 halves to
    // 0.25, which exceeds that margin, so it is logged but not rejected.
    if ((1.0F - cropWidthPercent) / 2.0F < verticalOffsetPercent / 2.0F) {
      Logger.info("ImageProcessParameter ", "verticalOffsetPercent太大，人脸框超出图片范围");
    }
    this.mirrored = isMirrored;
    this.cropWidthPercent = cropWidthPercent;
    this.verticalOffsetPercent = verticalOffsetPercent;
    this.preRotationDegree = preRotationDegree;
  }
  
  public boolean isMirrored()
  {
    return this.mirrored;
  }
  
  public float getCropWidthPercent()
  {
    return this.cropWidthPercent;
  }
  
  public int getPreRotationDegree()
  {
    return this.preRotationDegree;
  }
  
  public float getVerticalOffsetPercent()
  {
    return this.verticalOffsetPercent;
  }
}
