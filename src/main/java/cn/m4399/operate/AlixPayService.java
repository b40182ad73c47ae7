/*
 * Binder client for a remote pay service. asInterface returns an in-process implementation when
 * the binder has one, and otherwise wraps the binder in a proxy. Each proxy call writes the
 * interface token and its arguments into a Parcel, does a synchronous transact with its own
 * transaction code (1 for pay, 4 for register, 3 for unregister), and rethrows any exception the
 * remote side reported.
 */
package cn.m4399.operate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AlixPayService extends IInterface {

	abstract class AlixPayServiceStub extends Binder implements
			AlixPayService {

		public static AlixPayService asInterface(IBinder binder) {
			if (binder == null) {
				// A null binder yields null, not a proxy.
				return null;
			} else {
				// A local interface is found only when the service object lives in the same
				// process, and then calls skip IPC.
				IInterface localInterface = binder
						.queryLocalInterface("com.alipay.android.app.IAlixPay");
				return localInterface != null && localInterface instanceof AlixPayService ? (AlixPayService) localInterface
						: new AlixPayService.AlixPayServiceStub.AlixPayServiceProxy(
								binder);
			}
		}

		private static final class AlixPayServiceProxy implements
				AlixPayService {

			private IBinder remote;

			AlixPayServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			/**
			 * The reply is read only after readException, so a remote failure is thrown instead of
			 * returning a string. The finally block recycles both parcels on every path.
			 */
			public final String pay(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				String result;
				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					data.writeString(info);
					// Flags 0 make this a blocking two-way call; the code 1 must match the
					// receiving side's transaction table.
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					String value = reply.readString();
					result = value;
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public final void registerCallback(AlixPayCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					IBinder callbackBinder;
					// A null callback goes out as a null binder, not as an error.
					if (callback != null) {
						callbackBinder = callback.asBinder();
					} else {
						callbackBinder = null;
					}

					data.writeStrongBinder(callbackBinder);
					// Register uses code 4 and unregister uses code 3. Apart from that, the two
					// methods marshal the same way.
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			public final void unregisterCallback(AlixPayCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					IBinder callbackBinder;
					if (callback != null) {
						callbackBinder = callback.asBinder();
					} else {
						callbackBinder = null;
					}

					data.writeStrongBinder(callbackBinder);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}
		}
	}

	String pay(String info) throws RemoteException;

	void registerCallback(AlixPayCallback callback) throws RemoteException;

	void unregisterCallback(AlixPayCallback callback) throws RemoteException;
}
