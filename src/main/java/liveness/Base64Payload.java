package liveness;

import android.util.Base64;

public class Base64Payload
{
  public byte[] payload;
  
  /**
   * Flag 2 decodes without expecting line breaks in the input.
   */
  public Base64Payload(String base64)
  {
    this.payload = Base64.decode(base64, 2);
  }
}
