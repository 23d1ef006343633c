/*
 * Callback contract with start, stop and success-flagged completion notifications.
 */
package identity.callback;

public interface IdentityStatusListener {

    void onStart();

    void onStop();

    void onDone(boolean success);

}
