/*
 * Service-side binder. The constructor registers the object as the local interface for its
 * descriptor, and onTransact checks the caller's interface token before handing user call codes to
 * the subclass's dispatchTransaction.
 */
package authapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The receiving side of a binder interface: checks the interface token, then hands the call to dispatchTransaction.
 */
public abstract class BaseStub extends Binder implements IInterface {

  private final String descriptor;

  protected BaseStub(String descriptor) {
    this.descriptor = descriptor;
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions, which Binder handles itself
    // without the token check.
    if (code > LAST_CALL_TRANSACTION) {
      return super.onTransact(code, data, reply, flags);
    }
    // A caller that wrote a different descriptor is rejected here with a SecurityException, before
    // the subclass sees the call.
    data.enforceInterface(descriptor);
    return dispatchTransaction(code, data, reply, flags);
  }

  protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
