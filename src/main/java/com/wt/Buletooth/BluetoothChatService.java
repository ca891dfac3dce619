/*
 * start() opens a listening thread and connect() a dialing thread; whichever gets a socket first
 * calls connected(), which tears down the other attempt and hands the socket to a reading thread.
 * The three thread fields and mState are guarded by the service's own monitor, so a worker thread
 * takes that lock before it touches them. A failed or lost link goes through linkDown(), which
 * reports the text and calls start() again, so the service falls back to listening rather than to
 * STATE_NONE. Only stop() ends that cycle.
 */
package com.wt.Buletooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wt.HomeSecurity.HomeSecurity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial port (SPP, RFCOMM) link to the alarm controller box. It listens for the box, or connects
 * to it, and then reads and writes raw bytes. Everything it learns goes to the caller's Handler:
 * MESSAGE_STATE_CHANGE, MESSAGE_READ (byte count in arg1), MESSAGE_WRITE, MESSAGE_DEVICE_NAME
 * and MESSAGE_TOAST.
 */
public class BluetoothChatService {
	private static final String NAME = "HomeSecurity";
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * These values reach the handler as arg1 of MESSAGE_STATE_CHANGE, so the receiving side
	 * compares against these numbers.
	 */
	public static final int STATE_NONE = 0; // 空闲
	public static final int STATE_LISTEN = 1; // 等待连接
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已连接

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	/**
	 * Every call is reported even when the state is unchanged: start() while already listening
	 * sends STATE_LISTEN again.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(HomeSecurity.MESSAGE_STATE_CHANGE, state, -1)
				.sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** 等待主机连接 */
	public synchronized void start() {
		// Any dial or open link is dropped first, so after linkDown only the listener is left. An
		// existing listener is kept rather than replaced.
		cancelConnect();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** 连接指定主机 */
	public synchronized void connect(BluetoothDevice device) {
		// A second connect() closes the first attempt's socket, and any open link, before it dials
		// again.
		cancelConnect();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device) {
		// ConnectThread clears mConnectThread before it calls here, so its own new socket is not
		// closed. An accepted socket survives cancelAccept because that only closes the server
		// socket.
		cancelConnect();
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		Message msg = mHandler.obtainMessage(HomeSecurity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(HomeSecurity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		// The state change is queued before the device name, so the handler sees STATE_CONNECTED
		// first.
		setState(STATE_CONNECTED);
		mHandler.sendMessage(msg);
	}

	public synchronized void stop() {
		cancelConnect();
		cancelAccept();
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is read under the lock but written outside it, so a blocking write does not
		// hold up state changes. While not connected, the bytes are dropped with no message.
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private synchronized void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void cancelAccept() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	/** 连接失败或断开：通知界面，重新等待连接 */
	private void linkDown(String text) {
		// This method takes no lock itself; start() takes it, so the toast is queued before the
		// new STATE_LISTEN.
		Message msg = mHandler.obtainMessage(HomeSecurity.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(HomeSecurity.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;

		public void run() {
			try {
				mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME,
						SPP_UUID);
				// accept() blocks until a peer dials in, or until cancel() closes the server
				// socket and ends it with an IOException. Each thread accepts one link only.
				BluetoothSocket socket = mServerSocket.accept();
				synchronized (BluetoothChatService.this) {
					// If a link made by connect() already exists, the late socket is closed
					// instead.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
					} else {
						socket.close();
					}
				}
			} catch (IOException e) {
				// closed by cancel()
			}
		}

		void cancel() {
			interrupt();
			try {
				if (mServerSocket != null)
					mServerSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				cancel();
				linkDown("无法连接设备");
				return;
			}
			synchronized (BluetoothChatService.this) {
				mConnectThread = null;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			try {
				if (mSocket != null)
					mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;
		private volatile boolean mCancelled;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					// read() blocks until bytes arrive; -1 at end of stream is handled like a read
					// error.
					int bytes = mIn.read(buffer);
					if (bytes < 0)
						throw new IOException("end of stream");
					// The buffer is reused on every pass, so each message carries its own copy: a
					// 7-byte read sends arg1 7 and a 7-byte array.
					mHandler.obtainMessage(HomeSecurity.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				} catch (IOException e) {
					// cancel() sets mCancelled before it closes the socket, so a read broken by
					// stop() or by a new link ends quietly instead of restarting the listener.
					if (!mCancelled)
						linkDown("设备连接中断");
					break;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				mOut.flush();
				// This is sent only after a successful flush, with the caller's own array; a
				// failed write sends no message.
				mHandler.obtainMessage(HomeSecurity.MESSAGE_WRITE, -1, -1, buffer)
						.sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			mCancelled = true;
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
