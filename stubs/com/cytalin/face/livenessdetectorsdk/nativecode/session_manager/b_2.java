// Stand-in for the liveness engine's session manager (vendor native SDK, served by no registry):
// the same verifier as SessionVerifier, with the short names its session calls.
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class b_2 extends SessionVerifier {
    /** init with the session's JSON config, 0 = ok */
    public int a(String configJson) { return init(configJson); }

    /** face rect */
    public void i(float x, float y, float width, float height) { setFaceRect(x, y, width, height); }

    /** destroy */
    public void h() { destroy(); }
}
