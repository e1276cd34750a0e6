/*
 * Stand-in for the app's content server ("diasite"), which can't be had: an HTTP server on a
 * localhost port that serves the records and files of a site folder and keeps in that folder what it is sent.
 * Run on its own: java -cp stubs/target/classes stubs.diasite.DiasiteServer <port> <site folder>
 */
package stubs.diasite;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The content server. A GET of the path <code>/a/b</code> serves the record <code>a/b.json</code> of the site folder
 * (its <code>${server}</code> replaced by this server's <code>http://host:port</code>), or else the file
 * <code>a/b</code>. What it keeps is under <code>_received/</code>; names starting with <code>_</code> are never served.
 * <ul>
 * <li>records: <code>Last-Modified</code> = file date, <code>Cache-Control: no-cache</code>, 304 to an
 * <code>If-Modified-Since</code> not older; 403 without a session of this server when the record has
 * <code>"needsession": true</code>;</li>
 * <li>a record that is a JSON array is a look-up list: <code>?q=abc</code> keeps the items whose label holds abc;</li>
 * <li><code>?delete</code> on a record removes its file and its item from every list of the site;</li>
 * <li>POST to a form record: 400 when an item with <code>"required": true</code> has no value, else the fields go to
 * <code>_received/forms/&lt;path&gt;/&lt;n&gt;/fields.json</code> with the uploaded files beside;</li>
 * <li>POST <code>.../register</code>, <code>.../unregister</code> (<code>data={"regId":...}</code>): the registered ids
 * are the lines of <code>_received/devices</code>;</li>
 * <li>GET <code>.../auth?data={"user":..,"password":md5}</code>: checked against the <code>login:password</code> lines
 * of <code>_users</code>; sets the cookie <code>DIASESSID</code>;</li>
 * <li>images under <code>preview/OP/</code>: <code>preview/OP/w&lt;W&gt;h&lt;H&gt;e/x.png</code> is x.png scaled to
 * W x H.</li>
 * </ul>
 */
public class DiasiteServer {
	/** Replaced in the served JSON by this server's "http://host:port". */
	public static final String SERVER_PLACEHOLDER = "${server}";
	/** Folder of the site that keeps what the server is sent. */
	public static final String RECEIVED_FOLDER = "_received";

	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
		.withZone(ZoneOffset.UTC);
	private static final Pattern SIZED_PREVIEW = Pattern.compile("(.*/preview/[^/]+)/w(-?\\d+)h(-?\\d+)e(/.+)");

	private final Path coSite;
	private final Set<String> coSessions = ConcurrentHashMap.newKeySet();
	private HttpServer coServer;

	/**
	 * @param poSite the site folder; the server serves it and writes into it
	 */
	public DiasiteServer(final Path poSite) {
		coSite = poSite.toAbsolutePath().normalize();
	}

	/**
	 * Starts serving on a localhost port.
	 * 
	 * @param piPort the port, 0 for a free one
	 * @return the bound port
	 */
	public synchronized int start(final int piPort) throws IOException {
		coServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), piPort), 0);
		coServer.createContext("/", this::handle);
		coServer.start();
		return coServer.getAddress().getPort();
	}

	/**
	 * Stops serving.
	 */
	public synchronized void stop() {
		if (coServer != null) {
			coServer.stop(0);
			coServer = null;
		}
	}

	/**
	 * <code>&lt;port&gt; &lt;site folder&gt;</code>; port 0 picks a free one. Prints the bound port.
	 */
	public static void main(final String[] paSArgs) throws IOException {
		if (paSArgs.length != 2) {
			System.err.println("Usage: DiasiteServer <port> <site folder>");
			System.exit(2);
		}
		final int liPort = new DiasiteServer(Paths.get(paSArgs[1])).start(Integer.parseInt(paSArgs[0]));
		System.out.println("Diasite stand-in on http://127.0.0.1:" + liPort + "/ serving " + paSArgs[1]);
	}

	// --------------------------------------------------------------------------

	private void handle(final HttpExchange poExchange) throws IOException {
		try {
			String lSPath = poExchange.getRequestURI().getPath();
			while (lSPath.length() > 1 && lSPath.endsWith("/")) {
				lSPath = lSPath.substring(0, lSPath.length() - 1);
			}
			final String lSName = lSPath.substring(lSPath.lastIndexOf('/') + 1);
			final FormData loQuery = FormData.parseQuery(poExchange.getRequestURI().getRawQuery());
			if (lSPath.contains("/_") || lSPath.contains("/..")) {
				send(poExchange, 404, null, null);
			} else if ("POST".equals(poExchange.getRequestMethod())) {
				synchronized (this) {
					if ("register".equals(lSName) || "unregister".equals(lSName)) {
						registerDevice(poExchange, "register".equals(lSName));
					} else {
						receiveForm(poExchange, lSPath);
					}
				}
			} else if (!"GET".equals(poExchange.getRequestMethod())) {
				send(poExchange, 405, null, null);
			} else if ("auth".equals(lSName)) {
				login(poExchange, loQuery);
			} else if (loQuery.containsKey("delete")) {
				synchronized (this) {
					delete(poExchange, lSPath);
				}
			} else {
				serve(poExchange, lSPath, loQuery);
			}
		} catch (final RuntimeException e) {
			e.printStackTrace();
			send(poExchange, 500, null, null);
		} finally {
			poExchange.close();
		}
	}

	private void serve(final HttpExchange poExchange, final String pSPath, final FormData poQuery) throws IOException {
		final Path loRecordFile = recordFile(pSPath);
		if (Files.isRegularFile(loRecordFile)) {
			final String lSText = Files.readString(loRecordFile).replace(SERVER_PLACEHOLDER, "http://" + host(poExchange));
			final Object loRecord = Json.parse(lSText);
			if (!hasAccess(poExchange, loRecord)) {
				send(poExchange, 403, null, null);
				return;
			}
			String lSBody = lSText;
			final String lSLookedUp = poQuery.first("q");
			if (loRecord instanceof List && lSLookedUp != null) {
				((List<?>) loRecord).removeIf(
					item -> !String.valueOf(((Map<?, ?>) item).get("label")).toLowerCase().contains(lSLookedUp.toLowerCase()));
				lSBody = Json.write(loRecord);
			}
			sendConditional(poExchange, loRecordFile, "application/json; charset=utf-8", lSBody.getBytes(StandardCharsets.UTF_8));
			return;
		}
		final Matcher loSized = SIZED_PREVIEW.matcher(pSPath);
		final Path loFile = coSite.resolve((loSized.matches() ? loSized.group(1) + loSized.group(4) : pSPath).substring(1));
		if (!Files.isRegularFile(loFile)) {
			send(poExchange, 404, null, null);
		} else if (loSized.matches()) {
			sendConditional(poExchange, loFile, "image/png",
				scale(Files.readAllBytes(loFile), Integer.parseInt(loSized.group(2)), Integer.parseInt(loSized.group(3))));
		} else {
			final String lSType = URLConnection.guessContentTypeFromName(loFile.getFileName().toString());
			sendConditional(poExchange, loFile, lSType == null ? "application/octet-stream" : lSType, Files.readAllBytes(loFile));
		}
	}

	/**
	 * Removes a record and its items in the site's lists.
	 */
	private void delete(final HttpExchange poExchange, final String pSPath) throws IOException {
		final Path loRecordFile = recordFile(pSPath);
		if (!Files.isRegularFile(loRecordFile)) {
			send(poExchange, 404, null, null);
			return;
		} else if (!hasAccess(poExchange, Json.parse(Files.readString(loRecordFile)))) {
			send(poExchange, 403, null, null);
			return;
		}
		final List<Path> loFiles;
		try (Stream<Path> loWalk = Files.walk(coSite)) {
			loFiles = loWalk.filter(f -> f.toString().endsWith(".json") && !coSite.relativize(f).toString().startsWith("_"))
				.collect(Collectors.toList());
		}
		for (final Path loFile : loFiles) {
			final Object loRecord = Json.parse(Files.readString(loFile));
			final String lSListPath = "/" + coSite.relativize(loFile).toString().replace('\\', '/').replaceAll("\\.json$", "");
			if (loRecord instanceof Map && ((Map<?, ?>) loRecord).get("items") instanceof List
				&& ((List<?>) ((Map<?, ?>) loRecord).get("items")).removeIf(
					item -> pSPath.equals(itemPath(lSListPath, String.valueOf(((Map<?, ?>) item).get("id")))))) {
				write(loFile, Json.write(loRecord).getBytes(StandardCharsets.UTF_8));
			}
		}
		Files.delete(loRecordFile);
		send(poExchange, 200, "application/json; charset=utf-8", "{}");
	}

	/**
	 * Keeps the fields and files posted to a form.
	 */
	private void receiveForm(final HttpExchange poExchange, final String pSPath) throws IOException {
		final Path loRecordFile = recordFile(pSPath);
		final Object loForm = Files.isRegularFile(loRecordFile) ? Json.parse(Files.readString(loRecordFile)) : null;
		if (!(loForm instanceof Map) || !String.valueOf(((Map<?, ?>) loForm).get("layout")).startsWith("form")) {
			send(poExchange, 404, null, null);
			return;
		} else if (!hasAccess(poExchange, loForm)) {
			send(poExchange, 403, null, null);
			return;
		}
		final FormData loData = FormData.read(poExchange);
		for (final Object loItem : (List<?>) ((Map<?, ?>) loForm).get("items")) {
			final Map<?, ?> loItemData = (Map<?, ?>) ((Map<?, ?>) loItem).get("data");
			final String lSValue = loData.first(String.valueOf(loItemData.get("fieldname")));
			if ("true".equals(String.valueOf(loItemData.get("required"))) && (lSValue == null || lSValue.trim().isEmpty())) {
				send(poExchange, 400, "application/json; charset=utf-8", "{}");
				return;
			}
		}
		final Path loFolder = coSite.resolve(RECEIVED_FOLDER + "/forms" + pSPath);
		Files.createDirectories(loFolder);
		final Path loPost;
		try (Stream<Path> loList = Files.list(loFolder)) {
			loPost = Files.createDirectory(loFolder.resolve(String.valueOf(loList.count() + 1)));
		}
		final Map<String, Object> loFields = new LinkedHashMap<String, Object>();
		for (final Map.Entry<String, List<Object>> loEntry : loData.entrySet()) {
			final List<Object> loValues = new ArrayList<Object>();
			for (final Object loValue : loEntry.getValue()) {
				if (loValue instanceof FormData.Upload) {
					final String lSFileName = Paths.get(((FormData.Upload) loValue).cSFileName).getFileName().toString();
					Files.write(loPost.resolve(lSFileName), ((FormData.Upload) loValue).cayContent);
					loValues.add(lSFileName);
				} else {
					loValues.add(loValue);
				}
			}
			loFields.put(loEntry.getKey(), loValues.size() == 1 ? loValues.get(0) : loValues);
		}
		Files.writeString(loPost.resolve("fields.json"), Json.write(loFields));
		send(poExchange, 200, "application/json; charset=utf-8", "{}");
	}

	private void registerDevice(final HttpExchange poExchange, final boolean pbRegister) throws IOException {
		final String lSData = FormData.read(poExchange).first("data");
		final Object loData = lSData == null ? null : Json.parse(lSData);
		final Object loId = loData instanceof Map ? ((Map<?, ?>) loData).get("regId") : null;
		if (!(loId instanceof String)) {
			send(poExchange, 400, null, null);
			return;
		}
		final Path loFile = coSite.resolve(RECEIVED_FOLDER + "/devices");
		final List<String> loIds = Files.exists(loFile) ? Files.readAllLines(loFile) : new ArrayList<String>();
		loIds.remove(loId);
		if (pbRegister) {
			loIds.add((String) loId);
		}
		Files.createDirectories(loFile.getParent());
		Files.write(loFile, loIds);
		send(poExchange, 200, "application/json; charset=utf-8", "{}");
	}

	private void login(final HttpExchange poExchange, final FormData poQuery) throws IOException {
		final String lSData = poQuery.first("data");
		final Object loData = lSData == null ? null : Json.parse(lSData);
		final Path loUsers = coSite.resolve("_users");
		if (loData instanceof Map && Files.isRegularFile(loUsers)) {
			for (final String lSLine : Files.readAllLines(loUsers)) {
				final int liColonPos = lSLine.indexOf(':');
				if (!lSLine.startsWith("#") && liColonPos != -1 && lSLine.substring(0, liColonPos).equals(((Map<?, ?>) loData).get("user"))
					&& md5(lSLine.substring(liColonPos + 1)).equalsIgnoreCase(String.valueOf(((Map<?, ?>) loData).get("password")))) {
					final byte[] laySession = new byte[16];
					new SecureRandom().nextBytes(laySession);
					final String lSSession = HexFormat.of().formatHex(laySession);
					coSessions.add(lSSession);
					poExchange.getResponseHeaders().add("Set-Cookie", "DIASESSID=" + lSSession);
					send(poExchange, 200, "application/json; charset=utf-8", "{}");
					return;
				}
			}
		}
		send(poExchange, 403, null, null);
	}

	// --------------------------------------------------------------------------

	private Path recordFile(final String pSPath) {
		return coSite.resolve(pSPath.substring(1) + ".json");
	}

	/**
	 * False when the record needs a session and the request brings none of this server's.
	 */
	private boolean hasAccess(final HttpExchange poExchange, final Object poRecord) {
		if (!(poRecord instanceof Map) || !Boolean.TRUE.equals(((Map<?, ?>) poRecord).get("needsession"))) {
			return true;
		}
		for (final String lSHeader : poExchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (final String lSCookie : lSHeader.split(";")) {
				if (lSCookie.trim().startsWith("DIASESSID=") && coSessions.contains(lSCookie.trim().substring(10))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The site path of a list item's record, resolved as the app's Identifier.parseURI does, or null when the item is
	 * not one of this site's records.
	 */
	private static String itemPath(final String pSListPath, final String pSId) {
		String lSId = pSId.replace(SERVER_PLACEHOLDER, "http://server").replaceAll("[?#].*", "");
		if (lSId.startsWith("diasite:")) {
			lSId = lSId.replaceFirst("^diasite:[a-z]+://[^/]*", "");
		} else if (lSId.contains(":")) {
			return null;
		} else if (lSId.startsWith("/")) {
			// Relative to the prefix, the part of the list's path before its last "/mobileroots".
			final int liRootPos = pSListPath.lastIndexOf("/mobileroots/");
			lSId = (liRootPos == -1 ? "" : pSListPath.substring(0, liRootPos)) + lSId;
		} else {
			lSId = pSListPath + "/" + lSId;
		}
		return Paths.get(lSId).normalize().toString().replace('\\', '/');
	}

	private static String host(final HttpExchange poExchange) {
		final String lSHost = poExchange.getRequestHeaders().getFirst("Host");
		return lSHost != null ? lSHost : "127.0.0.1:" + poExchange.getLocalAddress().getPort();
	}

	/**
	 * Writes a changed file and moves its date on by a second at least, so that a Last-Modified (whole seconds) tells it
	 * changed.
	 */
	private static void write(final Path poFile, final byte[] payContent) throws IOException {
		final long llPrevious = Files.getLastModifiedTime(poFile).toMillis();
		Files.write(poFile, payContent);
		Files.setLastModifiedTime(poFile, FileTime.fromMillis(Math.max(System.currentTimeMillis(), (llPrevious / 1000 + 1) * 1000)));
	}

	private static byte[] scale(final byte[] payImage, final int piWidth, final int piHeight) throws IOException {
		final BufferedImage loSource = ImageIO.read(new ByteArrayInputStream(payImage));
		if (loSource == null || (piWidth <= 0 && piHeight <= 0)) {
			return payImage;
		}
		final int liWidth = piWidth > 0 ? piWidth : Math.max(1, loSource.getWidth() * piHeight / loSource.getHeight());
		final int liHeight = piHeight > 0 ? piHeight : Math.max(1, loSource.getHeight() * piWidth / loSource.getWidth());
		final BufferedImage loScaled = new BufferedImage(liWidth, liHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D loGraphics = loScaled.createGraphics();
		loGraphics.drawImage(loSource, 0, 0, liWidth, liHeight, null);
		loGraphics.dispose();
		final ByteArrayOutputStream loOut = new ByteArrayOutputStream();
		ImageIO.write(loScaled, "png", loOut);
		return loOut.toByteArray();
	}

	private static String md5(final String pSText) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(pSText.getBytes(StandardCharsets.UTF_8)));
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends a file's content with its date, or 304 when the If-Modified-Since is not older.
	 */
	private static void sendConditional(final HttpExchange poExchange, final Path poFile, final String pSType, final byte[] payBody)
		throws IOException {
		final long llModified = Files.getLastModifiedTime(poFile).toMillis() / 1000 * 1000;
		poExchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(llModified)));
		final String lSSince = poExchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (lSSince != null) {
			try {
				if (llModified <= ZonedDateTime.parse(lSSince, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()) {
					poExchange.getResponseHeaders().set("Cache-Control", "no-cache");
					poExchange.sendResponseHeaders(304, -1);
					return;
				}
			} catch (final RuntimeException e) {
				// Not a date: answered in full.
			}
		}
		send(poExchange, 200, pSType, payBody);
	}

	private static void send(final HttpExchange poExchange, final int piStatus, final String pSType, final Object poBody) throws IOException {
		final byte[] layBody = poBody == null ? new byte[0]
			: poBody instanceof byte[] ? (byte[]) poBody : poBody.toString().getBytes(StandardCharsets.UTF_8);
		poExchange.getResponseHeaders().set("Cache-Control", "no-cache");
		if (pSType != null) {
			poExchange.getResponseHeaders().set("Content-Type", pSType);
		}
		poExchange.sendResponseHeaders(piStatus, layBody.length == 0 ? -1 : layBody.length);
		if (layBody.length > 0) {
			try (OutputStream loOut = poExchange.getResponseBody()) {
				loOut.write(layBody);
			}
		}
	}
}
