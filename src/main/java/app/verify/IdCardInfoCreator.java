/*
 * Parcelable.Creator that rebuilds IDCardInfo objects from a Parcel through the IDCardInfo(Parcel,
 * null) constructor; the untyped interface methods delegate to the typed helpers.
 */
package app.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.authsdk.IDCardInfo;

public final class IdCardInfoCreator
implements Parcelable.Creator {
    public IDCardInfo readInfo(Parcel parcel) {
        return new IDCardInfo(parcel, null);
    }

    public IDCardInfo[] createArray(int n) {
        return new IDCardInfo[n];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readInfo(parcel);
    }

    @Override
    public Object[] newArray(int n) {
        return this.createArray(n);
    }
}
