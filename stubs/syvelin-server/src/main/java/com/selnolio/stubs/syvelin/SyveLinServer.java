/** Stand-in for the SyveLin ad server: the TCP protocol of the SDK's Network.send, on this machine. */
package com.selnolio.stubs.syvelin;

import com.cyrelix.syvelin.calls.AdHeadersCall;
import com.cyrelix.syvelin.calls.DownloadableAdsCall;
import com.cyrelix.syvelin.calls.LocationPermitCall;
import com.cyrelix.syvelin.calls.ShortCutAdCall;
import com.cyrelix.syvelin.calls.ShowableCheckCall;
import com.cyrelix.syvelin.cipher.ByteCipher;
import com.cyrelix.syvelin.config.StorageUtil;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.DeviceRegisterMessage;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.AdQuery;
import com.cyrelix.syvelin.model.InstallCheckKind;
import com.cyrelix.syvelin.protocol.AdKeysRequest;
import com.cyrelix.syvelin.protocol.CacheRequest;
import com.cyrelix.syvelin.protocol.ContentRequest;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.ContentType;
import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.compress.Compressor;
import com.jm.co.shallwead.sdk.reflect.ReflectFields;
import com.jm.co.shallwead.sdk.smm.CallSerializer;
import com.jm.co.shallwead.sdk.smm.SMMClass;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SyveLin ad server. It speaks the protocol of the SDK's Network.send over TCP,
 * with the SDK's own message classes: each way one frame (length, then the bytes ciphered with
 * StorageUtil.key), the request holding the class id of StorageUtil.slots, the platform name and
 * the Call_ fields, the answer an accepted flag and the Reply_ fields in name order.
 * It registers devices, offers the ads of its data folder (ads.txt, apps.txt, the pages and
 * images beside them), serves cache files (5 page, 6 page image, 10 full image, 30/31 shortcut
 * banner and icon) and keeps the view reports, content events and location permits it receives.
 * Run: java -cp CLASSPATH com.selnolio.stubs.syvelin.SyveLinServer [port [data folder]]
 * (port 4600 and the folder on the class path by default); the SDK reaches it with
 * -Dsyvelin.server=127.0.0.1:PORT.
 */
public final class SyveLinServer {
	/**
	 * One ad of ads.txt.
	 */
	static final class Ad {
		String key, kind, title, description, link;
		boolean showable;
		long budget;
		double latitude, longitude, radius;
		boolean geo;
		List<String> images = new ArrayList<String>();
		List<String[]> commands = new ArrayList<String[]>();
	}

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final File dataDir;
	private final List<Ad> ads = new ArrayList<Ad>();
	private final List<String> appKeys = new ArrayList<String>();
	private final Map<Class, Integer> classIds = new HashMap<Class, Integer>();
	private final Map<String, Long> devices = new HashMap<String, Long>();
	private final List<AdQuery> views = Collections.synchronizedList(new ArrayList<AdQuery>());
	private final List<String> contentEvents = Collections.synchronizedList(new ArrayList<String>());
	private final List<Long> locationPermits = Collections.synchronizedList(new ArrayList<Long>());
	private final long dataTime = System.currentTimeMillis();
	private ServerSocket serverSocket;

	/**
	 * dataDir null: the data folder "syvelin-server" on the class path.
	 */
	public SyveLinServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		SMMClass.setClasses(StorageUtil.slots);
		for (Class type : new Class[] {DeviceRegisterMessage.class, DownloadableAdsCall.class, AdHeadersCall.class,
				ShowableCheckCall.class, CacheRequest.class, ShortCutAdCall.class, AdKeysRequest.class,
				ContentRequest.class, LocationPermitCall.class}) {
			classIds.put(type, SMMClass.idOf(type));
		}
		for (String line : lines("apps.txt")) {
			appKeys.add(line.trim());
		}
		for (String line : lines("ads.txt")) {
			String[] cols = line.split("\t");
			Ad ad = new Ad();
			ad.key = cols[0];
			ad.kind = cols[1];
			ad.title = cols[2];
			ad.description = cols[3];
			ad.link = cols[4];
			ad.showable = cols[5].equals("Y");
			ad.budget = Long.parseLong(cols[6]);
			if (!cols[7].equals("-")) {
				String[] geo = cols[7].split(",");
				ad.geo = true;
				ad.latitude = Double.parseDouble(geo[0]);
				ad.longitude = Double.parseDouble(geo[1]);
				ad.radius = Double.parseDouble(geo[2]);
			}
			if (!cols[8].equals("-")) {
				ad.images.addAll(Arrays.asList(cols[8].split(",")));
			}
			if (!cols[9].equals("-")) {
				for (String command : cols[9].split(";")) {
					ad.commands.add(command.split(":", 2));
				}
			}
			ads.add(ad);
		}
	}

	/**
	 * Starts on 127.0.0.1 and the given port (0 = any free one); returns the port.
	 */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								answer(socket);
							}
						}).start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "syvelin-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** The banner views received (AdKeysRequest), in order. */
	public List<AdQuery> views() {
		return views;
	}

	/** The content events received, as "adKey:event code". */
	public List<String> contentEvents() {
		return contentEvents;
	}

	/** The devices that permitted location use (LocationPermitCall). */
	public List<Long> locationPermits() {
		return locationPermits;
	}

	private void answer(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] frame = new byte[in.readInt()];
			in.readFully(frame);
			BinaryReader reader = new BinaryReader(new ByteArrayInputStream(cipher(frame)));
			BaseMessage message = newMessage(reader.readInt());
			reader.readString();
			if (message.isCompressed()) {
				reader = new BinaryReader(new ByteArrayInputStream(Compressor.decompress(reader.readBytes())));
			}
			CallSerializer.serializeCalls(message, "Call_", reader);

			boolean accepted = handle(message);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			BinaryWriter writer = new BinaryWriter(body);
			writer.write(accepted);
			if (accepted) {
				for (Field field : replyFields(message)) {
					ReflectFields.writeField(message, field, writer);
				}
			}
			writer.out.flush();
			byte[] reply = cipher(body.toByteArray());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			System.err.println("syvelin-server: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// gone
			}
		}
	}

	private BaseMessage newMessage(int classId) throws Exception {
		for (Map.Entry<Class, Integer> entry : classIds.entrySet()) {
			if (entry.getValue() == classId) {
				return (BaseMessage) entry.getKey().newInstance();
			}
		}
		throw new IOException("unknown message class " + classId);
	}

	// The same selection and order as the SDK's CallSerializer, for the Reply_ fields.
	private static List<Field> replyFields(BaseMessage message) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : message.getClass().getFields()) {
			int modifiers = field.getModifiers();
			if (field.getName().startsWith("Reply_") && !Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers)) {
				fields.add(field);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return fields;
	}

	private static byte[] cipher(byte[] data) throws IOException {
		return ByteCipher.process(data, StorageUtil.key, StorageUtil.key);
	}

	// Whether the message is answered; unknown apps, devices and files are refused.
	private boolean handle(BaseMessage message) throws IOException {
		if (message instanceof DeviceRegisterMessage) {
			DeviceRegisterMessage register = (DeviceRegisterMessage) message;
			register.Reply_AppConfirmed = appKeys.contains(register.Call_ZZ_AppKey);
			synchronized (devices) {
				Long idx = devices.get(register.Call_UDID);
				if (idx == null) {
					idx = Long.valueOf(devices.size() + 1);
					devices.put(register.Call_UDID, idx);
				}
				register.Reply_DeviceIDX = idx.longValue();
			}
			register.Reply_PermittedLocation = locationPermits.contains(Long.valueOf(register.Reply_DeviceIDX));
			register.Reply_Nick = "device" + register.Reply_DeviceIDX;
			return true;
		}
		if (!appKeys.contains(message.Call_ZZ_AppKey) && !(message instanceof CacheRequest)) {
			return false;
		}
		if (message instanceof DownloadableAdsCall) {
			DownloadableAdsCall call = (DownloadableAdsCall) message;
			for (Ad ad : ads) {
				if (ad.kind.equals("banner") && call.Call_ShowType == AdShowType.HTMLBanner) {
					call.Reply_DownloadableAds.add(ad.key);
				}
			}
			call.Reply_DownloadTime = System.currentTimeMillis() + DAY / 4;
			return true;
		}
		if (message instanceof AdHeadersCall) {
			AdHeadersCall call = (AdHeadersCall) message;
			for (String key : call.Call_AdKeys) {
				Ad ad = find(key);
				if (ad != null) {
					call.Reply_AdHeaders.add(header(ad));
				}
			}
			return true;
		}
		if (message instanceof ShowableCheckCall) {
			ShowableCheckCall call = (ShowableCheckCall) message;
			for (String key : call.Call_HasAdKeys) {
				Ad ad = find(key);
				if (ad != null && ad.showable) {
					call.Reply_ShowableAdKeys.add(key);
				}
			}
			return true;
		}
		if (message instanceof ShortCutAdCall) {
			for (Ad ad : ads) {
				if (ad.kind.equals("shortcut") && ad.showable) {
					((ShortCutAdCall) message).Reply_ShortCutAds.add(header(ad));
				}
			}
			return true;
		}
		if (message instanceof CacheRequest) {
			return cacheFile((CacheRequest) message);
		}
		if (message instanceof AdKeysRequest) {
			for (Object view : (Iterable) ((AdKeysRequest) message).Call_RequestedAdKeys) {
				views.add((AdQuery) view);
			}
			return true;
		}
		if (message instanceof ContentRequest) {
			ContentRequest request = (ContentRequest) message;
			contentEvents.add(request.Call_AdKey + ":" + request.Call_AdViewDuration);
			return true;
		}
		if (message instanceof LocationPermitCall) {
			if (((LocationPermitCall) message).Call_PermittedLocation) {
				locationPermits.add(Long.valueOf(message.Call_ZZ_DeviceIDX));
			}
			return true;
		}
		return false;
	}

	private Ad find(String key) {
		for (Ad ad : ads) {
			if (ad.key.equals(key)) {
				return ad;
			}
		}
		return null;
	}

	private AdHeader header(Ad ad) {
		AdHeader header = new AdHeader();
		header.mAdKey = ad.key;
		header.mTitle = ad.title;
		header.mDescription = ad.description;
		header.mLinkURL = ad.link;
		header.mShowType = AdShowType.HTMLBanner;
		header.mContentType = ContentType.LinkURL;
		header.mShowable = ad.showable;
		header.mAd_EndTime = System.currentTimeMillis() + 30 * DAY;
		header.mAd_DailyBudget = ad.budget;
		header.mDownloadedTime = System.currentTimeMillis();
		if (ad.geo) {
			header.mGeoLocType = 1;
			header.mGeoLatitude = ad.latitude;
			header.mGeoLongtitude = ad.longitude;
			header.mGeoRadius = ad.radius;
		}
		header.mAdHTMLBannerImageIDXs.addAll(ad.images);
		for (String[] command : ad.commands) {
			AdCommand adCommand = new AdCommand();
			adCommand.kind = InstallCheckKind.valueOf(command[0]);
			adCommand.value = command[1];
			header.mCommands.add(adCommand);
		}
		return header;
	}

	// The file of a cache type and key; null buffer when the client's copy is not older.
	private boolean cacheFile(CacheRequest request) throws IOException {
		String name;
		switch (request.Call_CacheType) {
			case 5:
				name = request.Call_CacheKey + ".html";
				break;
			case 6:
				name = request.Call_CacheKey;
				break;
			case 10:
				name = request.Call_CacheKey + "_full.png";
				break;
			case 30:
				name = request.Call_CacheKey + "_banner.png";
				break;
			case 31:
				name = request.Call_CacheKey + "_icon.png";
				break;
			default:
				return false;
		}
		byte[] data = read(name);
		if (data == null) {
			return false;
		}
		if (request.Call_LocalLastModified >= dataTime) {
			request.Reply_Buffer = null;
		} else {
			// Pages travel, and are kept by the SDK, deflated.
			request.Reply_Buffer = request.Call_CacheType == 5 ? Compressor.compress(data) : data;
		}
		return true;
	}

	private InputStream open(String name) throws IOException {
		if (name.contains("/") || name.contains("\\")) {
			return null;
		}
		if (dataDir != null) {
			File file = new File(dataDir, name);
			return file.isFile() ? new FileInputStream(file) : null;
		}
		return SyveLinServer.class.getClassLoader().getResourceAsStream("syvelin-server/" + name);
	}

	private byte[] read(String name) throws IOException {
		InputStream in = open(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// The lines of a data file, without comments and blank lines.
	private List<String> lines(String name) throws IOException {
		byte[] data = read(name);
		if (data == null) {
			throw new IOException("missing data file " + name);
		}
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				lines.add(line);
			}
		}
		return lines;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4600;
		SyveLinServer server = new SyveLinServer(args.length > 1 ? new File(args[1]) : null);
		System.out.println("SyveLin ad server stand-in on 127.0.0.1:" + server.start(port));
		Thread.currentThread().join();
	}
}
