/*
 * Holds one frame's raw bytes, its index and timestamp; verifyConfig is static, shared by every
 * instance.
 */
package liveness;

import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;

public class FrameData
{
  public static ImageForVerifyConf verifyConfig;
  public byte[] data;
  public int frameIndex;
  public long timestamp;
}
