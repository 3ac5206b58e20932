/*
 * Runs a local HTTP server whose replies are built from the loaded JSON data, with each "{server}"
 * in it replaced by the server's own base address, plus state held in memory. handle merges the
 * query string and, for POST, the form body into one map, so body values win on repeated keys. It
 * passes that map to call, logs the request, and sends JSON with non-ASCII characters escaped, or
 * HTML for faq.php. call routes event.php and notification.php at the top level and EVENT/NAME.php
 * within an event. Apart from login, forgot_pwd and faq, those calls need a SID from a login to
 * that same event, else they get the Time Out reply. Meetings are kept as paired slots under both
 * attendees' keys, which meet and the Cancel action write together so the two schedules agree.
 */
package stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN, not the real thing: a small working replacement of the event organiser's web service
 * (the *.php endpoints of shared/SERVICE.md), which can't be had here. It serves on 127.0.0.1 at a
 * free port, reads its data from a JSON file (stubs/data/event-service.json unless another is
 * named), and keeps logins, sessions, read marks, slots, answers and passwords in memory while it
 * runs. Every reply is computed from that data and state. It also serves the images that its replies
 * name: /img/NAME a plain placeholder, /qrcode/EVENT/ATTENDEE.png a QR code of the attendee ID.
 */
public class EventService {

	private static final String TIME_OUT = "{\"MSG\":\"Time Out\"}";
	/** the calls that answer with one of the event's lists as it stands in the data */
	private static final Map<String, String> LISTS = Map.of("floorplan.php", "floors", "setting_main.php", "settings",
			"shuttlebus_main.php", "shuttles", "banner.php", "banners", "social.php", "social", "questionnaire.php",
			"questions");
	private static final Pattern QR_CODE = Pattern.compile("/qrcode/[^/]+/([^/]+)\\.png");
	private static final String[] ATTENDEE_KEYS = {"attendeeID", "attendeeName", "compid", "title", "email",
			"contactNumber", "repCity", "repCountry", "photo", "paid", "Status", "ErrMsg", "star", "color"};

	public final String base;
	private final HttpServer server;
	private final JSONObject data;
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** SID to {event id, attendee id} */
	private final Map<String, String[]> sessions = new HashMap<>();
	/** device token to event id to the attendee last signed in there with it */
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	/** "event/announcement/attendee" for each read mark */
	private final Set<String> reads = new HashSet<>();
	/** "event/attendee" to meeting time to slot */
	private final Map<String, TreeMap<String, JSONObject>> slots = new HashMap<>();
	private final Map<String, JSONArray> answers = new HashMap<>();
	private final Set<String> checkins = new HashSet<>();
	/** its access log: each request's method and address, query included, once its reply is computed */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private int tables;

	/** Starts it with the data named by the system property eventservice.data, else the shipped data. */
	public static EventService start() throws IOException {
		return start(System.getProperty("eventservice.data"));
	}

	public static EventService start(String dataFile) throws IOException {
		return new EventService(dataFile);
	}

	private EventService(String dataFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		try (InputStream in = dataFile == null ? EventService.class.getResourceAsStream("/event-service.json")
				: new FileInputStream(dataFile)) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", base));
			for (JSONObject ev : list(data, "events")) {
				load(ev);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::handle);
		server.createContext("/img/", this::image);
		server.createContext("/qrcode/", this::image);
		server.start();
	}

	public String eventUrl() {
		return base + "/event.php";
	}

	public String notificationUrl() {
		return base + "/notification.php";
	}

	public void stop() {
		server.stop(0);
	}

	/** The answers last sent for that attendee, or null. */
	public synchronized JSONArray answers(String eventId, String attendeeId) {
		return answers.get(eventId + "/" + attendeeId);
	}

	public List<String> requests() {
		return requests;
	}

	public synchronized boolean checkedIn(String eventId, String attendeeId) {
		return checkins.contains(eventId + "/" + attendeeId);
	}

	private void load(JSONObject ev) throws JSONException {
		String id = ev.getString("ID");
		for (JSONObject a : list(ev, "announcements")) {
			JSONArray read = a.getJSONArray("read");
			for (int i = 0; i < read.length(); i++) {
				reads.add(id + "/" + a.getString("AnnouncementID") + "/" + read.getString(i));
			}
		}
		for (JSONObject a : list(ev, "attendees")) {
			TreeMap<String, JSONObject> mine = new TreeMap<>();
			JSONArray times = ev.getJSONArray("times");
			for (int i = 0; i < times.length(); i++) {
				mine.put(when(times.getString(i)), free());
			}
			slots.put(id + "/" + a.getString("attendeeID"), mine);
		}
		for (JSONObject b : list(ev, "blocked")) {
			slot(id, b.getString("attendeeID"), when(b.getString("when"))).put("status", "Blocked");
		}
		for (JSONObject m : list(ev, "meetings")) {
			meet(id, m.getString("attendeeID"), m.getString("memberID"), when(m.getString("when")),
					m.getString("tableNumber"));
			slot(id, m.getString("memberID"), when(m.getString("when"))).remove("changed");
			tables++;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		String path = ex.getRequestURI().getPath();
		String body;
		int code = 200;
		try {
			body = call(path, p);
			if (body == null) {
				code = 404;
				body = "Not found";
			}
		} catch (Exception e) {
			code = 500;
			body = e.toString();
		}
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		boolean html = path.endsWith("faq.php");
		send(ex, code, (html ? "text/html" : "application/json") + "; charset=utf-8",
				(html ? body : ascii(body)).getBytes(StandardCharsets.UTF_8));
	}

	/** /img/NAME: a light one-colour PNG worked out from NAME; /qrcode/EVENT/ATTENDEE.png: a QR code of ATTENDEE. */
	private void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher qr = QR_CODE.matcher(path);
		byte[] png;
		if (path.startsWith("/img/") && path.length() > 5) {
			int colour = 0xA0A0A0 | path.substring(5).hashCode() & 0x5F5F5F;
			png = png(320, 120, (x, y) -> colour);
		} else if (qr.matches()) {
			try {
				BitMatrix code = new QRCodeWriter().encode(qr.group(1), BarcodeFormat.QR_CODE, 240, 240);
				png = png(240, 240, (x, y) -> code.get(x, y) ? 0 : 0xFFFFFF);
			} catch (WriterException e) {
				throw new IOException(e);
			}
		} else {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", png);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** A PNG of width x height pixels, each of the colour rgb(x, y). */
	private static byte[] png(int width, int height, IntBinaryOperator rgb) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, rgb.applyAsInt(x, y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Answers one call as the service would: path as the app asks for it (repeated slashes count as
	 * one), p its query and form fields. Null for an unknown path.
	 */
	public synchronized String call(String path, Map<String, String> p) throws JSONException {
		String[] parts = path.replaceAll("^/+", "").split("/+");
		String name = parts[parts.length - 1];
		if (parts.length == 1 && name.equals("event.php")) {
			return events(p);
		}
		if (parts.length == 1 && name.equals("notification.php")) {
			return notification(p);
		}
		JSONObject ev = parts.length == 2 ? find(list(data, "events"), "ID", parts[0]) : null;
		if (ev == null) {
			return null;
		}
		String id = ev.getString("ID");
		switch (name) {
		case "login.php":
			return login(ev, p);
		case "forgot_pwd.php":
			JSONObject who = find(list(ev, "attendees"), "username", get(p, "username"));
			return new JSONArray().put(who == null ? "Username " + get(p, "username") + " is not found"
					: "Your password has been sent to " + who.getString("email")).toString();
		case "faq.php":
			StringBuilder html = new StringBuilder("<html><body><h1>FAQ</h1>");
			for (JSONObject f : list(ev, "faq")) {
				html.append("<h3>").append(escape(f.getString("q"))).append("</h3><p>")
						.append(escape(f.getString("a"))).append("</p>");
			}
			return html.append("</body></html>").toString();
		}
		String[] s = sessions.get(get(p, "SID"));
		if (s == null || !s[0].equals(id)) {
			return TIME_OUT;
		}
		String me = s[1];
		if (LISTS.containsKey(name)) {
			return ev.getJSONArray(LISTS.get(name)).toString();
		}
		switch (name) {
		case "myAttendeeID.php":
			return new JSONArray().put(attendee(ev, find(list(ev, "attendees"), "attendeeID", get(p, "attendeeID"))))
					.toString();
		case "myAttendeeList.php": {
			JSONArray out = new JSONArray();
			for (JSONObject a : list(ev, "attendees")) {
				if (a.getString("compid").equals(get(p, "companyID"))) {
					out.put(attendee(ev, a));
				}
			}
			return out.toString();
		}
		case "AttendeeList.php": {
			JSONArray companies = new JSONArray();
			for (JSONObject c : list(ev, "companies")) {
				companies.put(pick(c, "compid", "companyName", "branchCity", "branchCountry", "logo"));
			}
			JSONArray people = new JSONArray();
			for (JSONObject a : list(ev, "attendees")) {
				people.put(attendee(ev, a));
			}
			return new JSONArray().put(companies).put(people).toString();
		}
		case "viewProfile.php": {
			JSONObject c = find(list(ev, "companies"), "compid", get(p, "companyID"));
			JSONArray inner = new JSONArray();
			if (c != null) {
				inner.put(pick(c, "compid", "profile", "logo", "address", "phone", "fax", "website"));
			}
			return new JSONArray().put(inner).toString();
		}
		case "boothlist.php": {
			JSONArray out = new JSONArray();
			for (JSONObject b : list(ev, "booths")) {
				List<String> names = new ArrayList<>();
				for (String compid : b.getString("CompID").split(",")) {
					JSONObject c = find(list(ev, "companies"), "compid", compid);
					if (c != null) {
						names.add(c.getString("companyName"));
					}
				}
				out.put(pick(b, "BoothID", "BoothName", "CompID").put("CompanyName", String.join(" / ", names)));
			}
			return out.toString();
		}
		case "qrcode_checkin.php": {
			JSONObject a = find(list(ev, "attendees"), "attendeeID", get(p, "attendeeID"));
			if (a == null) {
				return msg("Unknown attendee");
			}
			checkins.add(id + "/" + a.getString("attendeeID"));
			JSONObject c = company(ev, a);
			return new JSONArray().put(new JSONObject().put("compid", a.getString("compid"))
					.put("CompID", a.getString("compid")).put("CompanyName", c.getString("companyName"))
					.put("attendeeID", a.getString("attendeeID")).put("attendeeName", a.getString("attendeeName"))
					.put("qrcode_img", base + "/qrcode/" + id + "/" + a.getString("attendeeID") + ".png")).toString();
		}
		case "questionnaire_answer.php": {
			JSONArray sent = new JSONArray(get(p, "QArray"));
			answers.put(id + "/" + me, sent);
			return msg("Thank you, " + sent.length() + " answers were received");
		}
		case "announcement.php":
		case "announcement_detail.php": {
			String only = get(p, "AnnouncementID");
			if (name.equals("announcement_detail.php")) {
				reads.add(id + "/" + only + "/" + me);
			}
			TreeMap<String, JSONObject> sorted = new TreeMap<>();
			for (JSONObject a : list(ev, "announcements")) {
				if (only.isEmpty() || only.equals(a.getString("AnnouncementID"))) {
					sorted.put(when(a.getString("when")) + a.getString("AnnouncementID"),
							pick(a, "AnnouncementID", "AnnouncementTitle", "AnnouncementMessage", "AnnouncementDetail")
									.put("AnnouncementDateTime", when(a.getString("when")))
									.put("ReadStatus", reads.contains(id + "/" + a.getString("AnnouncementID") + "/" + me)
											? "TRUE" : "FALSE"));
				}
			}
			return new JSONArray(sorted.descendingMap().values()).toString();
		}
		case "announcement_update.php":
			reads.add(id + "/" + get(p, "AnnouncementID") + "/" + me);
			return msg("Announcement " + get(p, "AnnouncementID") + " is read");
		case "announcement_number.php":
			return new JSONObject().put("AnnouncementNo", unread(ev, me)).toString();
		case "change_pwd.php": {
			JSONObject a = find(list(ev, "attendees"), "attendeeID", me);
			if (!a.getString("password").equals(get(p, "currentpwd"))) {
				return changed("Fail", "The current password is not correct");
			}
			if (!get(p, "newpwd").equals(get(p, "retypepwd"))) {
				return changed("Fail", "The new password and its retype do not match");
			}
			a.put("password", get(p, "newpwd"));
			sessions.values().removeIf(x -> x[0].equals(id) && x[1].equals(me));
			return changed("Success", "Your password is changed, please log in again");
		}
		case "myScheduler.php": {
			String reply = schedule(ev, get(p, "attendeeID"), null);
			for (JSONObject slot : slots.get(id + "/" + get(p, "attendeeID")).values()) {
				slot.remove("changed");
			}
			return reply;
		}
		case "memberScheduler.php":
			return schedule(ev, get(p, "memberID"), get(p, "attendeeID"));
		case "scheduler.php":
			return msg(act(id, get(p, "service"), get(p, "attendeeID"), get(p, "memberID"), get(p, "meetingTime")));
		}
		return null;
	}

	private String events(Map<String, String> p) throws JSONException {
		if (Double.parseDouble(get(p, "version").replaceFirst("^dev", "")) < data.getDouble("minVersion")) {
			return msg("Version is not update");
		}
		JSONArray out = new JSONArray();
		Map<String, String> seen = devices.getOrDefault(get(p, "devicetoken"), new HashMap<>());
		for (JSONObject ev : list(data, "events")) {
			String id = ev.getString("ID");
			out.put(pick(ev, "ID", "name", "eventImg", "1on1Status", "LoginImg", "BackgroudImg", "contactEmail", "IsNoti")
					.put("url", base + "/" + id + "/")
					.put("TotalNoti", seen.containsKey(id) ? unread(ev, seen.get(id)) : 0));
		}
		return out.toString();
	}

	private String notification(Map<String, String> p) throws JSONException {
		String sid = get(p, "SID");
		String[] session = sessions.get(sid);
		if (!sid.isEmpty() && session == null) {
			return TIME_OUT;
		}
		Map<String, String> seen = devices.getOrDefault(get(p, "devicetoken"), new HashMap<>());
		int total = 0;
		for (JSONObject ev : list(data, "events")) {
			String id = ev.getString("ID");
			String who = session == null ? seen.get(id) : (session[0].equals(id) ? session[1] : null);
			if (who != null && ("app".equals(get(p, "LV")) || id.equals(get(p, "ID")))) {
				total += unread(ev, who);
			}
		}
		return new JSONObject().put("LV", get(p, "LV")).put("ID", get(p, "ID"))
				.put("NotificationMenu", get(p, "NotificationMenu")).put("app_device", get(p, "devicetoken"))
				.put("TotalNotification", total).toString();
	}

	private String login(JSONObject ev, Map<String, String> p) throws JSONException {
		JSONObject a = find(list(ev, "attendees"), "username", get(p, "username"));
		if (a == null || !a.getString("password").equals(get(p, "password"))) {
			return msg("Username or password is not correct");
		}
		String id = ev.getString("ID");
		String me = a.getString("attendeeID");
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, new String[] {id, me});
		if (!get(p, "devicetoken").isEmpty()) {
			devices.computeIfAbsent(get(p, "devicetoken"), k -> new HashMap<>()).put(id, me);
		}
		JSONObject c = company(ev, a);
		return new JSONObject(ev.getJSONObject("login").toString()).put("MSG", "Login Success!").put("SID", sid)
				.put("companyID", c.getString("compid")).put("CompanyName", c.getString("companyName"))
				.put("CompanyLogo", c.getString("logo"))
				.put("attendeeID", me).put("AnnouncementNo", unread(ev, me)).toString();
	}

	/** One attendee's slots as [{"display_all"}, [slot, ...]]; with booker, as booker may book them. */
	private String schedule(JSONObject ev, String owner, String booker) throws JSONException {
		String id = ev.getString("ID");
		TreeMap<String, JSONObject> mine = slots.get(id + "/" + owner);
		if (mine == null) {
			return msg("Unknown attendee");
		}
		String now = fmt.format(new Date());
		boolean allPast = true;
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONObject> e : mine.entrySet()) {
			JSONObject slot = e.getValue();
			boolean past = e.getKey().compareTo(now) < 0;
			allPast &= past;
			JSONObject member = find(list(ev, "attendees"), "attendeeID", slot.optString("memberID"));
			JSONObject row = new JSONObject().put("meetingTime", e.getKey()).put("display", past ? "Y" : "N");
			if (booker != null) {
				boolean both = isFree(slot) && isFree(slot(id, booker, e.getKey()));
				out.put(row.put("status", both ? "Available" : "Not available"));
				continue;
			}
			out.put(row.put("status", slot.getString("status")).put("memberID", slot.optString("memberID"))
					.put("memberName", member == null ? "" : member.getString("attendeeName"))
					.put("memberCompany", member == null ? "" : company(ev, member).getString("companyName"))
					.put("memberRepCountry", member == null ? "" : member.getString("repCountry"))
					.put("tableNumber", slot.optString("tableNumber")).put("Like", slot.optString("Like"))
					.put("NoShow", slot.optString("NoShow")).put("IsAppRead", slot.has("changed") ? "" : "Y"));
		}
		return new JSONArray().put(new JSONObject().put("display_all", allPast ? "Y" : "N")).put(out).toString();
	}

	private String act(String id, String service, String who, String memberID, String time) throws JSONException {
		JSONObject mine = slot(id, who, time);
		if (mine == null) {
			return "There is no slot at " + time;
		}
		boolean meeting = mine.has("memberID");
		switch (service) {
		case "Block":
			if (!isFree(mine)) {
				return "This time is not free";
			}
			mine.put("status", "Blocked");
			return "Block Time Completed";
		case "Cancel":
			if (meeting) {
				slots.get(id + "/" + mine.getString("memberID")).put(time, free().put("changed", true));
			} else if (!"Blocked".equals(mine.getString("status"))) {
				return "There is nothing to cancel at this time";
			}
			slots.get(id + "/" + who).put(time, free());
			return "Cancel Completed";
		case "Make":
			JSONObject theirs = slot(id, memberID, time);
			if (theirs == null || !isFree(mine) || !isFree(theirs)) {
				return "This time is no longer available";
			}
			meet(id, who, memberID, time, "T" + (++tables));
			return "Make Appointment Completed";
		case "like":
		case "unlike":
		case "noshow":
		case "unnoshow":
			if (!meeting) {
				return "There is no appointment at this time";
			}
			mine.put(service.endsWith("like") ? "Like" : "NoShow", service.startsWith("un") ? "N" : "Y");
			return "Updated " + service;
		}
		return "Unknown service " + service;
	}

	/** A new meeting has no Like or NoShow yet, so both are sent empty until an action sets them. */
	private void meet(String id, String booker, String member, String time, String table) throws JSONException {
		slots.get(id + "/" + booker).put(time, new JSONObject().put("status", "Make").put("memberID", member)
				.put("tableNumber", table));
		slots.get(id + "/" + member).put(time, new JSONObject().put("status", "Invited").put("memberID", booker)
				.put("tableNumber", table).put("changed", true));
	}

	private JSONObject slot(String id, String attendeeId, String time) {
		TreeMap<String, JSONObject> mine = slots.get(id + "/" + attendeeId);
		return mine == null ? null : mine.get(time);
	}

	private static JSONObject free() throws JSONException {
		return new JSONObject().put("status", "Available");
	}

	private static boolean isFree(JSONObject slot) throws JSONException {
		return "Available".equals(slot.getString("status"));
	}

	private int unread(JSONObject ev, String attendeeId) throws JSONException {
		int n = 0;
		for (JSONObject a : list(ev, "announcements")) {
			if (!reads.contains(ev.getString("ID") + "/" + a.getString("AnnouncementID") + "/" + attendeeId)) {
				n++;
			}
		}
		return n;
	}

	private JSONObject attendee(JSONObject ev, JSONObject a) throws JSONException {
		JSONObject c = company(ev, a);
		return pick(a, ATTENDEE_KEYS).put("companyName", c.getString("companyName")).put("logo", c.getString("logo"));
	}

	private JSONObject company(JSONObject ev, JSONObject a) throws JSONException {
		return find(list(ev, "companies"), "compid", a.getString("compid"));
	}

	/** "days-from-today HH:mm:ss" as a date and time */
	private String when(String relative) {
		String[] dayAndTime = relative.split(" ");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dayAndTime[0]));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + dayAndTime[1];
	}

	private static String msg(String text) throws JSONException {
		return new JSONObject().put("MSG", text).toString();
	}

	private static String changed(String status, String text) throws JSONException {
		return new JSONObject().put("ChangeStatus", status).put("MSG", text).toString();
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, from.get(key));
		}
		return out;
	}

	private static JSONObject find(List<JSONObject> in, String key, String value) throws JSONException {
		for (JSONObject o : in) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		JSONArray arr = o.getJSONArray(key);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			out.add(arr.getJSONObject(i));
		}
		return out;
	}

	private static String get(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** JSON text as ASCII: each character above 0x7F as its JSON escape of four hex digits. */
	private static String ascii(String json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			out.append(c > 0x7F ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
