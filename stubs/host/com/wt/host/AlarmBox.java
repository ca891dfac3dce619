/*
 * Stand-in for the alarm controller box at the far end of the Bluetooth SPP socket. It reads the
 * app's frames (0x7E, 2-byte length, payload, 2-byte sum, 0x7A; 0x70 escapes), keeps each payload,
 * and answers each with the ack frame 0xB4 and the command's first byte. A run can make it send
 * any report frame, framed by the same rules. Robolectric hands both ends of one shared socket out.
 */
package com.wt.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AlarmBox {
	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "HomeAlarmBox";

	public final BluetoothDevice device;
	private final BluetoothSocket socket;
	private final OutputStream toApp;
	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

	private AlarmBox(BluetoothDevice device) throws IOException {
		this.device = device;
		socket = device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		toApp = shadowOf(socket).getInputStreamFeeder();
		InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		Thread reader = new Thread(() -> read(fromApp), "alarm-box");
		reader.setDaemon(true);
		reader.start();
	}

	/** Turns Bluetooth on and pairs a box at ADDRESS with the phone. */
	public static AlarmBox pair() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Set.of(device));
		return new AlarmBox(device);
	}

	/** Makes the next connect to the box fail. */
	public void refuseConnect() throws IOException {
		socket.close();
	}

	/** Ends the link from the box's side. */
	public void hangUp() throws IOException {
		toApp.close();
	}

	/** The payloads of all frames the app sent so far, in order. */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** Sends one report frame with this payload to the app. */
	public synchronized void send(int... payload) throws IOException {
		toApp.write(frame(payload));
		toApp.flush();
	}

	/** Sends these bytes to the app as they are. */
	public synchronized void sendRaw(byte[] bytes) throws IOException {
		toApp.write(bytes);
		toApp.flush();
	}

	/** Frames a payload by the box's rules. */
	public static byte[] frame(int... payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		int sum = 0;
		for (int b : payload) {
			sum += b & 0xFF;
		}
		escape(out, payload.length >> 8);
		escape(out, payload.length);
		for (int b : payload) {
			escape(out, b);
		}
		escape(out, sum >> 8);
		escape(out, sum);
		out.write(0x7A);
		return out.toByteArray();
	}

	private static void escape(ByteArrayOutputStream out, int b) {
		b &= 0xFF;
		if (b == 0x70 || b == 0x7A || b == 0x7E) {
			out.write(0x70);
			out.write(b & 0x0F);
		} else {
			out.write(b);
		}
	}

	private void read(InputStream in) {
		ByteArrayOutputStream frame = null;
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == 0x7E) {
					frame = new ByteArrayOutputStream();
				} else if (b == 0x7A && frame != null) {
					byte[] payload = unframe(frame.toByteArray());
					frame = null;
					if (payload != null) {
						received.add(payload);
						send(0xB4, payload[0] & 0xFF);
					}
				} else if (frame != null) {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// the app closed the link, or the run ended
		}
	}

	/** Undoes the escapes of one frame body (between 0x7E and 0x7A); null when its sum is wrong. */
	static byte[] unframe(byte[] body) {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < body.length; i++) {
			int b = body[i] & 0xFF;
			if (b == 0x70 && i + 1 < body.length) {
				b = 0x70 + body[++i];
			}
			plain.write(b);
		}
		byte[] p = plain.toByteArray();
		if (p.length < 4) {
			return null;
		}
		int len = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
		if (p.length != len + 4) {
			return null;
		}
		int sum = 0;
		for (int i = 2; i < 2 + len; i++) {
			sum += p[i] & 0xFF;
		}
		if ((sum & 0xFFFF) != (((p[len + 2] & 0xFF) << 8) | (p[len + 3] & 0xFF))) {
			return null;
		}
		byte[] payload = new byte[len];
		System.arraycopy(p, 2, payload, 0, len);
		return len > 0 ? payload : null;
	}
}
