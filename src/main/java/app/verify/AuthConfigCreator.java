/*
 * Parcelable.Creator that rebuilds AuthConfig objects from a Parcel through the AuthConfig(Parcel,
 * null) constructor; the untyped interface methods delegate to the typed helpers.
 */
package app.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.authsdk.AuthConfig;

public final class AuthConfigCreator
implements Parcelable.Creator {
    public AuthConfig readConfig(Parcel parcel) {
        return new AuthConfig(parcel, null);
    }

    public AuthConfig[] createArray(int n) {
        return new AuthConfig[n];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readConfig(parcel);
    }

    @Override
    public Object[] newArray(int n) {
        return this.createArray(n);
    }
}
