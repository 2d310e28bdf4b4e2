// Compile-only stand-in for the hidden com.android.internal.telephony.ITelephony: android-all 15
// lacks endCall() and answerRingingCall(), which CallUtil calls below API 28. The pom deletes the
// compiled class (process-classes), so the platform's own ITelephony stays on the class path.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub {
        public static ITelephony asInterface(IBinder obj) {
            return obj == null ? null
                    : (ITelephony) obj.queryLocalInterface("com.android.internal.telephony.ITelephony");
        }
    }
}
