package com.zenbevio.secure.customize.qihoo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The kit's payment service interface, written by hand in the form the aidl tool generates
 * (no aidl step in this build).
 */
public interface IPayService extends IInterface {

	public static abstract class Stub extends Binder implements IPayService {
		private static final String DESCRIPTOR = "com.zenbevio.secure.customize.qihoo.IPayService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IPayService) {
				return (IPayService) iin;
			}
			return new IPayService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_pay: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.pay(data.readString());
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_prePay: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.prePay(data.readString());
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_test: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.test();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPayService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			private String callString(int code, String arg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (code != TRANSACTION_test) {
						_data.writeString(arg);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			private void callWithCallback(int code, IRemoteServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String pay(String requestStr) throws RemoteException {
				return callString(Stub.TRANSACTION_pay, requestStr);
			}

			@Override
			public String prePay(String requestStr) throws RemoteException {
				return callString(Stub.TRANSACTION_prePay, requestStr);
			}

			@Override
			public String test() throws RemoteException {
				return callString(Stub.TRANSACTION_test, null);
			}

			@Override
			public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
				callWithCallback(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
				callWithCallback(Stub.TRANSACTION_unregisterCallback, cb);
			}
		}

		static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_prePay = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_test = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
	}

	public String pay(String requestStr) throws RemoteException;

	public String prePay(String requestStr) throws RemoteException;

	public String test() throws RemoteException;

	public void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

	public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;
}
