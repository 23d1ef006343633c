/*
 * Declares no members of its own beyond those inherited from BaseListener.
 */
package identity.listener;

import base.BaseListener;

public interface IdentityListener extends BaseListener {

}
