/*
 * Decodes a Base64 string without line wraps into the public payload bytes.
 */
package liveness;

import android.util.Base64;

public class Base64Payload
{
  public byte[] payload;
  
  public Base64Payload(String base64)
  {
    this.payload = Base64.decode(base64, Base64.NO_WRAP);
  }
}
