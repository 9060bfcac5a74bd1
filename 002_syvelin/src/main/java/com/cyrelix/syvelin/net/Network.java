package com.cyrelix.syvelin.net;

import com.cyrelix.syvelin.cipher.ByteCipher;
import com.cyrelix.syvelin.message.BaseMessage;
import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.smm.CallSerializer;
import com.jm.co.shallwead.sdk.smm.SMMClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One message to the ad server over TCP. Each way is one frame: its length (int), then the bytes
 * ciphered with ByteCipher's keys. The request holds the class id from the SMMClass table, the
 * platform name and the Call_ fields (CallSerializer); the answer holds an accepted flag and, when
 * accepted, the Reply_ fields in the same name order.
 */
public final class Network {
	public static boolean send(BaseMessage message, int timeout) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(body);
		writer.write(SMMClass.idOf(message.getClass()));
		writer.write(NetService.getPlatformName());
		CallSerializer.serialize(message, writer);
		writer.out.flush();
		byte[] request = ByteCipher.process(body.toByteArray());

		Socket socket = connect(timeout);
		try {
			socket.setSoTimeout(timeout);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(request.length);
			out.write(request);
			out.flush();

			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			BinaryReader reader = new BinaryReader(new ByteArrayInputStream(ByteCipher.process(reply)));
			if (!reader.readBoolean()) {
				return false;
			}
			CallSerializer.serializeCalls(message, "Reply_", reader);
			return true;
		} finally {
			socket.close();
		}
	}

	// The main host first, then the second one.
	private static Socket connect(int timeout) throws IOException {
		try {
			return open(NetService.getHost(), timeout);
		} catch (IOException e) {
			if (NetService.getBackupHost().equals(NetService.getHost())) {
				throw e;
			}
			return open(NetService.getBackupHost(), timeout);
		}
	}

	private static Socket open(String host, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, NetService.getPort()), timeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
