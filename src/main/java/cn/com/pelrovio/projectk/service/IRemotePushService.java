/*
 * Declares four push operations as a Binder interface, with a Stub base class that a service can
 * extend and return from onBind. asInterface returns the local object when the binder was created
 * in the caller's process and null otherwise, because no call is ever marshalled through transact.
 */
package cn.com.pelrovio.projectk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Hand-written equivalent of the IRemotePushService AIDL interface, for a service in the caller's own process. */
public interface IRemotePushService extends IInterface {
	void send(String msg, String channel) throws RemoteException;

	void addChannel(String channel) throws RemoteException;

	void connect() throws RemoteException;

	void disconnect() throws RemoteException;

	abstract class Stub extends Binder implements IRemotePushService {
		private static final String DESCRIPTOR = "cn.com.pelrovio.projectk.service.IRemotePushService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on the same binder
			// finds it.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemotePushService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a binder from another process, queryLocalInterface returns null, so this returns
			// null and the caller must handle that.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IRemotePushService ? (IRemotePushService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
