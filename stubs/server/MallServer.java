/*
 * Stand-in for the mall's backend (not to be had here): a small working replacement of the
 * calls the app makes, on the JDK's HTTP server. Requests are the app's XML posts; answers are
 * ZIP files holding the XML its parsers read (or images, or a floor-plan page), computed from
 * the catalogue in stubs/server/data and from the state kept here: users, device bindings,
 * tokens, favourites, ratings, reviews, redemptions, loyalty cards, feedback, logs and tweets.
 * It also answers the Twitter calls twitter4j makes (see twitter4j.properties).
 *
 * Run: java server.MallServer [port] (default 8089, the port of R.string.server_url).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every request runs inside synchronized(this), and reset() and tweets() take the same lock, so
 * the state maps below need no locking of their own. Most calls look up the device's owner in
 * bindings; a null owner means no session and usually gives code 13.
 */
public class MallServer {

	private static final String GUEST = "Guest";

	private final HttpServer http;
	private final Path dataDir;
	/**
	 * Numbers each ZIP entry name and each OAuth token, so consecutive answers carry distinct XML
	 * file names; xml(), the detail builders and twitter() all draw from it.
	 */
	private final AtomicInteger counter = new AtomicInteger();
	/**
	 * Replaced only by reset() and read only under the instance lock.
	 */
	private Catalogue data;

	// state
	final Map<String, String[]> users = new HashMap<String, String[]>(); // name -> name|password|email|cardId
	/**
	 * Maps a device to its owner, which is a user name or guest:<device> for a guest session;
	 * signUp, login and /userLogout change it.
	 */
	final Map<String, String> bindings = new HashMap<String, String>(); // device -> owner
	/**
	 * Maps a device to its push token. signUp, /token and /newDeal set it when a token is sent,
	 * and /unregisterToken removes it.
	 */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/**
	 * Maps an owner to deal ids in insertion order. A guest's set sits under guest:<device> until
	 * a login or /updateFav removes it.
	 */
	final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	/**
	 * Maps a merchant to owner and rating (1 to 5). Each owner holds at most one rating, so rateOf
	 * averages one value per owner.
	 */
	final Map<String, Map<String, Integer>> ratings = new HashMap<String, Map<String, Integer>>();
	final List<String[]> reviews = new ArrayList<String[]>(); // merchant|owner|name|subject|text|at
	final Map<String, Map<String, String>> redemptions = new HashMap<String, Map<String, String>>(); // deal -> owner -> code
	/**
	 * Seeded from users.txt by reset(). cardRefusal refuses any card already here, so a card
	 * reaches at most one user.
	 */
	final Map<String, String> attachedCards = new HashMap<String, String>(); // card -> user
	/**
	 * Entries have the form fullname|dob; a repeated entry is refused with 141.
	 */
	final List<String> applications = new ArrayList<String>();
	public final List<String> feedback = new ArrayList<String>();
	public final List<String> gcmErrors = new ArrayList<String>();
	public final List<String> deviceLogs = new ArrayList<String>();
	final List<String> tweets = new ArrayList<String>();

	public MallServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
	}

	public static void main(String[] args) throws IOException {
		// The first argument is the port, and a non-numeric one throws NumberFormatException. The
		// data folder comes from the mallserver.data system property and by default is relative to
		// the working directory.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new MallServer(port, Paths.get(System.getProperty("mallserver.data", "stubs/server/data"))).start();
		System.out.println("Mall server stand-in on http://localhost:" + port);
	}

	/**
	 * Requests are served only once this is called; the constructor does not start the server.
	 */
	public void start() {
		http.start();
	}

	/** Reloads the catalogue and forgets all state: the server as it starts. */
	public synchronized void reset() throws IOException {
		// The catalogue is built before anything is cleared, so if reading it throws, both data
		// and all state stay as they were.
		data = new Catalogue(dataDir);
		for (Map<?, ?> map : List.of(users, bindings, tokens, favourites, ratings, redemptions, attachedCards)) {
			map.clear();
		}
		for (List<?> list : List.of(reviews, applications, feedback, gcmErrors, deviceLogs, tweets)) {
			list.clear();
		}
		// Seed users are stored as their own row arrays, so changePassword and attachLoyalty later
		// edit these arrays in place. A non-empty fourth column attaches that card to the user.
		for (String[] user : data.users) {
			users.put(user[0], user);
			if (!user[3].isEmpty()) {
				attachedCards.put(user[3], user[0]);
			}
		}
	}

	/**
	 * Returns a copy, so the caller can go through it while requests keep adding tweets.
	 */
	public synchronized List<String> tweets() {
		return new ArrayList<String>(tweets);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The body is read before the lock is taken, so a slow upload does not hold up other
		// requests.
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.UTF_8);
		byte[] answer;
		// ZIP is the default; the branches that answer plain text, a PNG or JSON change it.
		String type = "application/zip";
		int status = 200;
		try {
			// A single lock covers every route, so each request sees and changes the state as a
			// whole, in the order the requests arrive.
			synchronized (this) {
				if (path.equals("/")) {
					answer = "ok".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else if (path.equals("/displayAds")) {
					answer = data.image("ad.png");
					type = "image/png";
				} else if (path.equals("/getServerInformation")) {
					// Joins two values with ||. A key that is missing from mall.txt shows up as
					// the word null.
					answer = (data.mall.get("shareLink") + "||" + data.mall.get("pictureUrl")).getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else if (path.equals("/getDeviceLog")) {
					Map<String, String> form = form(text);
					// Stored as deviceid|logdata and answered with 00 as plain text, not as a ZIP.
					deviceLogs.add(form.get("deviceid") + "|" + form.get("logdata"));
					answer = "00".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
					// twitter4j can send parameters in the body or in the query string, so both
					// are merged into one form. A request with no query appends the text null,
					// which has no '=' and so is dropped by form().
					answer = twitter(path, form(text + "&" + exchange.getRequestURI().getRawQuery()));
					type = path.endsWith(".json") ? "application/json" : "text/plain";
					// a refused status (a duplicate) is answered 403 with its error, as Twitter does
					status = new String(answer, StandardCharsets.UTF_8).startsWith("{\"errors\"") ? 403 : 200;
				} else {
					// Every other path is one of the app's XML posts, parsed once into a Request.
					answer = post(path, new Request(text));
				}
			}
		} catch (Exception e) {
			// Any exception becomes a zipped envelope with code 01 and the exception's message.
			// The content type and status stay whatever was set before the failure.
			e.printStackTrace();
			answer = xml("error", envelope("01", String.valueOf(e.getMessage()), ""));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// An empty answer is sent with length -1, which the JDK server takes to mean no body.
		// /getPicture, /get_tap_image and /floorInfo use this to answer that there is nothing.
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * Parses URL-encoded form text. A pair without '=' or with an empty key is dropped, and a
	 * repeated key keeps its last value. Example: a=1&b=x%20y gives {a=1, b=x y}.
	 */
	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** One XML post of the app: the header, the field's type and attributes, and its children. */
	static class Request {
		final String body;
		final String type;
		final Map<String, String> attributes = new HashMap<String, String>();

		Request(String body) {
			this.body = body;
			// Attributes come only from the first field tag in the body; a self-closing tag
			// matches too.
			Matcher field = Pattern.compile("<field\\s([^>]*?)/?>").matcher(body);
			if (field.find()) {
				// Only single-quoted values match: id='7' gives id=7, but id="7" is not read.
				Matcher attribute = Pattern.compile("(\\w+)='([^']*)'").matcher(field.group(1));
				while (attribute.find()) {
					attributes.put(attribute.group(1), attribute.group(2));
				}
			}
			// The type is empty when the body has no field tag or the tag has no type attribute.
			type = attributes.getOrDefault("type", "");
		}

		String element(String name) {
			// Finds the first element of that name anywhere in the body, across line breaks, and
			// returns its text as sent, with no entities decoded; a missing element gives an empty
			// string.
			Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
			return m.find() ? m.group(1) : "";
		}

		String attribute(String name) {
			return attributes.getOrDefault(name, "");
		}

		String device() {
			String appdid = element("appdid");
			// The app id takes precedence. When it is absent or is the text null, the deviceid
			// element names the device. Example: <appdid>null</appdid><deviceid>abc</deviceid>
			// gives abc.
			return appdid.isEmpty() || appdid.equals("null") ? element("deviceid") : appdid;
		}
	}

	// ------------------------------------------------------------------ XML posts

	private byte[] post(String path, Request r) throws Exception {
		// The device and its owner are looked up once here. The owner is null when the device has
		// no session, and most handlers then answer 13.
		String device = r.device();
		String owner = bindings.get(device);
		switch (path) {
		case "/signUp": return xml("signup", signUp(r, device));
		case "/authLogin": return xml("login", login(r, device));
		// Drops a guest's binding or a user's binding alike; a device with no binding gets 13.
		case "/userLogout": return xml("logout", bindings.remove(device) != null ? envelope("00", "Success", "") : envelope("13", "No session", ""));
		case "/changePassword": return xml("password", changePassword(r, owner));
		case "/token":
		case "/unregisterToken":
			boolean register = path.equals("/token");
			// /token requires a non-empty token. /unregisterToken removes whatever is stored for
			// the device and always succeeds.
			if (register && r.element("devicetoken").isEmpty()) {
				return xml("token", envelope("01", "Empty token", ""));
			}
			if (register) tokens.put(device, r.element("devicetoken")); else tokens.remove(device);
			return xml("token", envelope("00", "Success", ""));
		case "/errorOnGCM":
			gcmErrors.add(device + "|" + r.element("errorCd"));
			return xml("gcm", envelope("00", "Success", ""));
		case "/newDeal": return xml("newdeal", newDeals(r, device, owner));
		case "/newAds": return xml("ads", owner == null ? envelope("13", "No session", "") : envelope("00", "Success", ads()));
		case "/allDeal": return xml("alldeal", allDeals(r, owner));
		case "/nearbyDeal": return xml("nearby", nearby(r, owner));
		case "/dealDetail": return dealDetail(r.attribute("id"), owner, "00", "Success");
		// An unknown deal gives an empty answer rather than an error envelope, and every known
		// deal gets the same deal.png.
		case "/getPicture": return data.deals.containsKey(r.attribute("id")) ? zip(Map.of("deal" + r.attribute("id") + "_picture1.png", data.image("deal.png"))) : new byte[0];
		case "/getMerchantPicture": return data.merchants.containsKey(r.attribute("id")) ? zip(Map.of("merchant" + r.attribute("id") + "_picture.png", data.image("merchant.png"))) : new byte[0];
		case "/get_tap_image": return tapImages(r.element("merchantid"));
		case "/addRate": return xml("rate", rate(r, owner));
		case "/addReview": return xml("review", addReview(r, owner));
		case "/reviewList": return xml("reviews", reviewList(r.attribute("id")));
		case "/addFav": return xml("fav", addFavourite(r, owner));
		case "/removeFav":
			// Without a session nothing is removed, and the answer is 01 rather than 13.
			boolean removed = owner != null && favouritesOf(owner).remove(r.element("promotionid"));
			return xml("fav", envelope(removed ? "00" : "01", removed ? "Success" : "Not a favourite", ""));
		// dealField skips any favourite whose deal is no longer in the catalogue.
		case "/getFav": return xml("fav", owner == null ? envelope("13", "No session", "") : envelope("00", "Success", dealField("all_fav", favouritesOf(owner), owner)));
		case "/updateFav": return xml("fav", updateFavourites(r, device, owner));
		case "/couponRedeem": return redeem(r, owner);
		case "/feedback":
			feedback.add(r.element("commentrate") + "|" + r.element("useremail") + "|" + r.element("comment"));
			return xml("feedback", envelope("00", "Success", ""));
		case "/loyalty_info": return xml("loyalty", loyaltyInfo(r.element("loyaltycardid")));
		// Type apply_loyalty applies for a new card; any other type attaches an existing card.
		case "/send_loyalty": return xml("loyalty", r.type.equals("apply_loyalty") ? applyLoyalty(r, owner) : attachLoyalty(r, owner));
		case "/mallInfo": return mallInfo(r);
		case "/allMerchants": return xml("merchants", merchants(r));
		case "/floorInfo": return floorInfo(r);
		case "/outletDetail": return outletDetail(r.attribute("id"), owner);
		// An unknown path is still answered with status 200 and a zipped envelope carrying code
		// 01.
		default: return xml("unknown", envelope("01", "Unknown call " + path, ""));
		}
	}

	// accounts

	private String signUp(Request r, String device) {
		String name = r.element("loginname");
		// The push token is stored before any check, so even a refused sign-up replaces it.
		tokens.put(device, r.element("devicetoken"));
		// The name Guest starts a guest session bound to guest:<device>; a second guest sign-up on
		// the same device gives 21.
		if (name.equals(GUEST)) {
			String guest = "guest:" + device;
			if (guest.equals(bindings.get(device))) {
				return envelope("21", "Already logged in", "");
			}
			bindings.put(device, guest);
			return envelope("00", "Success", "");
		}
		// User names are case-sensitive map keys, so Alice and alice are two different accounts.
		if (users.containsKey(name)) {
			return envelope("22", "The user name is already used", "");
		}
		String card = r.element("loyaltycardid");
		// Sending a card or a birthday triggers the card check, which must pass before the account
		// is created. The e-mail is checked only when neither is sent.
		if (!card.isEmpty() || !r.element("dob").isEmpty()) {
			String refusal = cardRefusal(card, r.element("dob"));
			if (refusal != null) {
				return refusal;
			}
			attachedCards.put(card, name);
		} else if (!r.element("email").isEmpty() && !r.element("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return envelope("144", "The e-mail address is not valid", "");
		}
		// The password is kept exactly as sent, and the new account is bound to this device at
		// once.
		users.put(name, new String[] { name, r.element("password"), r.element("email"), card });
		bindings.put(device, name);
		return envelope("00", "Success", "");
	}

	/** Why a card can't be attached: unknown (140), taken (142) or another birthday (143). */
	private String cardRefusal(String card, String dob) {
		String[] row = data.cards.get(card);
		if (row == null) {
			return envelope("140", "The loyalty card " + card + " does not exist", "");
		}
		if (attachedCards.containsKey(card)) {
			return envelope("142", "The loyalty card " + card + " is already used", "");
		}
		// Dates are compared as parsed days, so 5/3/1990 on the card matches 1990-03-05 from the
		// app. A card date that cannot be parsed never matches.
		if (!sameDate(row[3], dob)) {
			return envelope("143", "The date of birth does not match the card", "");
		}
		return null;
	}

	private static boolean sameDate(String a, String b) {
		Date first = parseDate(a), second = parseDate(b);
		// False when either date fails to parse, because equals(null) is false.
		return first != null && first.equals(second);
	}

	private static Date parseDate(String text) {
		// Day/month/year is tried before the ISO form. Non-lenient parsing refuses 31/2/2000
		// instead of rolling it into March, and then falls through to the next pattern.
		for (String pattern : new String[] { "d/M/yyyy", "yyyy-MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private String login(Request r, String device) {
		String[] user = users.get(r.element("loginname"));
		// An unknown name and a wrong password both give 12.
		if (user == null || !user[1].equals(r.element("password"))) {
			return envelope("12", "Login failed", "");
		}
		// The device is rebound even when the answer below is 11, and this replaces any guest or
		// other user bound to it.
		String previous = bindings.put(device, user[0]);
		// A user who has a card gets a form_login field with the card id in every successful
		// answer: 00, 10 or 11.
		String card = user[3].isEmpty() ? "" : "<field type=\"form_login\">" + el("loyaltycardid", user[3]) + "</field>";
		// Only the same user on the same device counts as already logged in, and in that case the
		// guest favourites are not touched.
		if (user[0].equals(previous)) {
			return envelope("11", "Already logged in", card);
		}
		// the guest's favourites are handed over to the device once: it sends what it keeps with /updateFav
		Set<String> guestFavourites = favourites.remove("guest:" + device);
		// Code 10 replaces 00 only when the guest set existed and was non-empty. Because the set
		// was removed above, the next login answers 00.
		if (guestFavourites != null && !guestFavourites.isEmpty()) {
			return envelope("10", "Guest favourites", card);
		}
		return envelope("00", "Success", card);
	}

	private String changePassword(Request r, String owner) {
		String[] user = users.get(r.element("loginname"));
		// The name in the request must be the device's own owner, so a guest or another user gets
		// 13.
		if (user == null || !user[0].equals(owner)) {
			return envelope("13", "Please log in first", "");
		}
		if (!user[1].equals(r.element("oldPassword"))) {
			return envelope("01", "Current password is incorrect", "");
		}
		// The password is changed inside the row that users holds, so the next login needs the new
		// password.
		user[1] = r.element("newPassword");
		return envelope("00", "Success", "");
	}

	// deals

	private String newDeals(Request r, String device, String owner) {
		// A token sent as an attribute is stored even when the device has no session.
		if (!r.attribute("devicetoken").isEmpty()) {
			tokens.put(device, r.attribute("devicetoken"));
		}
		if (owner == null) {
			return envelope("13", "No session", "");
		}
		List<String> fresh = new ArrayList<String>(), featured = new ArrayList<String>();
		// Column 10 is the featured flag: 1 puts a deal in featuredpub, and any other value puts
		// it in new_deals.
		for (String[] deal : activeDeals()) {
			(deal[10].equals("1") ? featured : fresh).add(deal[0]);
		}
		// Reversed so that deals later in the file come first.
		Collections.reverse(fresh);
		// from is 1-based and raised to at least 1; only new deals are paged, and all featured
		// deals are sent. Example: with 20 fresh deals, from=16 and size=15 give indices 15 to 19,
		// which is five deals, while from=30 gives none.
		int from = Math.max(1, parseInt(r.attribute("from"), 1)) - 1;
		int size = parseInt(r.attribute("size"), 15);
		fresh = fresh.subList(Math.min(from, fresh.size()), Math.min(from + size, fresh.size()));
		return envelope("00", "Success", dealField("new_deals", fresh, owner) + dealField("featuredpub", featured, owner)
				+ categoryList() + floorList(false));
	}

	/**
	 * Needs no session and ignores the deal dates. all_deals sends every deal; any other type with
	 * a fetchTime sends only deals whose column 15 sorts after it as text.
	 */
	private String allDeals(Request r, String owner) {
		String since = r.attribute("fetchTime");
		List<String> ids = new ArrayList<String>();
		for (String[] deal : data.deals.values()) {
			if (r.type.equals("all_deals") || since.isEmpty() || deal[15].compareTo(since) > 0) {
				ids.add(deal[0]);
			}
		}
		return envelope("00", "Success", dealField(r.type, ids, owner) + categoryList() + floorList(false));
	}

	/**
	 * Builds one entry per deal and outlet pair, so a deal at three outlets can appear three
	 * times, each with its own distance.
	 */
	private String nearby(Request r, String owner) {
		// Missing or unparseable coordinates count as 0.
		final double lat = parseDouble(r.attribute("lat")), lng = parseDouble(r.attribute("longt"));
		List<String[]> pairs = new ArrayList<String[]>(); // deal id, outlet id
		for (String[] deal : activeDeals()) {
			for (String outlet : deal[2].split(",")) {
				pairs.add(new String[] { deal[0], outlet });
			}
		}
		// Sorted nearest first. List.sort is stable, so pairs at equal distance keep deal order;
		// the distance is recomputed on every comparison.
		pairs.sort((a, b) -> Double.compare(distance(lat, lng, data.outlets.get(a[1])), distance(lat, lng, data.outlets.get(b[1]))));
		StringBuilder items = new StringBuilder();
		// Without a size, at most 100 pairs are sent.
		for (String[] pair : pairs.subList(0, Math.min(pairs.size(), parseInt(r.attribute("size"), 100)))) {
			String[] outlet = data.outlets.get(pair[1]);
			StringBuilder extra = new StringBuilder(el("outletid", outlet[0]) + el("lat", outlet[10]) + el("longt", outlet[11])
					+ el("distance", String.format("%.3f", distance(lat, lng, outlet))));
			// Column 13 holds a push message. When it is set, the item also carries the id
			// PM-<outlet>, the type from column 14 and the website from column 15.
			if (!outlet[13].isEmpty()) {
				extra.append(el("pushMessage", outlet[13]) + el("pushMessageId", "PM-" + outlet[0]) + el("pushType", outlet[14])
						+ el("pushWebsite", outlet[15]));
			}
			items.append(dealItem(data.deals.get(pair[0]), owner, extra.toString()));
		}
		return envelope("00", "Success", "<field type=\"nearby_deals\">" + items + "</field>");
	}

	/** Kilometres between a point and an outlet. */
	private static double distance(double lat, double lng, String[] outlet) {
		// Haversine on a sphere of radius 6371 km: two points 0.01 degree of latitude apart give
		// about 1.112 km.
		double dLat = Math.toRadians(parseDouble(outlet[10]) - lat), dLng = Math.toRadians(parseDouble(outlet[11]) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(parseDouble(outlet[10]))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private List<String[]> activeDeals() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String[]> list = new ArrayList<String[]>();
		for (String[] deal : data.deals.values()) {
			// Both ends are inclusive: a deal is active from its start date in column 11 through
			// its end date in column 12. The dates are compared as yyyy-MM-dd text, which orders
			// like dates only in that exact form.
			if (deal[11].compareTo(today) <= 0 && deal[12].compareTo(today) >= 0) {
				list.add(deal);
			}
		}
		return list;
	}

	/**
	 * Wraps the deals in one field of the given type, in the order of the ids. Unknown ids are
	 * skipped, so the field may be empty.
	 */
	private String dealField(String type, java.util.Collection<String> ids, String owner) {
		StringBuilder items = new StringBuilder();
		for (String id : ids) {
			if (data.deals.containsKey(id)) {
				items.append(dealItem(data.deals.get(id), owner, ""));
			}
		}
		return "<field type=\"" + type + "\">" + items + "</field>";
	}

	private String dealItem(String[] d, String owner, String extra) {
		StringBuilder item = new StringBuilder("<item>");
		// rates is the merchant's rounded average, not the deal's, and isRedeemed is false when
		// the request has no session.
		item.append(el("id", d[0]) + el("name", d[5]) + el("coupon", d[6]) + el("brief", d[7]) + el("detail", d[8])
				+ el("picture1name", "deal" + d[0] + "_picture1.png") + el("merchantid", d[1])
				+ el("merchantname", data.merchants.get(d[1])[1]) + el("updateat", d[15]) + el("rates", String.valueOf(rateOf(d[1])))
				+ el("isRedeemed", String.valueOf(isRedeemed(d[0], owner))) + el("isfeature", d[10]) + el("website", d[14])
				+ el("del", "0"));
		// Column 3 is a comma-separated list of category ids, each sent as an empty category
		// element; column 4 is the single floor.
		for (String category : d[3].split(",")) {
			item.append("<category id=\"" + category + "\"/>");
		}
		// extra is inserted as it is, so callers pass XML whose text has already been escaped by
		// el().
		item.append("<floor id=\"" + d[4] + "\"/>").append(extra).append("</item>");
		return item.toString();
	}

	private String categoryList() {
		StringBuilder list = new StringBuilder("<field type=\"category_list\">");
		for (String[] c : data.categories.values()) {
			list.append("<category id=\"" + c[0] + "\">" + el("categoryname", c[1]) + el("categorytype", c[2]) + "</category>");
		}
		return list.append("</field>").toString();
	}

	/** The floors, in the deal answers' form or in the merchant answers' form. */
	private String floorList(boolean merchantForm) {
		StringBuilder list = new StringBuilder("<field type=\"floor_list\">");
		for (String[] f : data.floors.values()) {
			// The merchant form sends items with floorid; the deal form sends floor elements with
			// the id as an attribute and the mall id added.
			list.append(merchantForm ? "<item>" + el("floorid", f[0]) + el("floorname", f[1]) + el("floororder", f[2]) + "</item>"
					: "<floor id=\"" + f[0] + "\">" + el("mallid", data.mall.get("id")) + el("floorname", f[1]) + el("floororder", f[2]) + "</floor>");
		}
		return list.append("</field>").toString();
	}

	private String ads() throws IOException {
		StringBuilder items = new StringBuilder("<field type=\"new_ads\">");
		for (String[] a : data.ads.values()) {
			// The image URL points back at this server's own port, where /displayAds answers the
			// same ad.png whatever the extid.
			items.append("<item>" + el("id", a[0]) + el("img", "ad" + a[0] + ".png") + el("url", a[3]) + el("promotionId", a[4])
					+ el("extAdsId", a[1]) + el("imageBannerType", "png") + el("imageUrl", "http://localhost:" + http.getAddress().getPort() + "/displayAds?extid=" + a[1])
					+ el("position", a[2]) + el("merchantId", a[5]) + "</item>");
		}
		return items.append("</field>").toString();
	}

	/**
	 * Used by /dealDetail and by a successful redemption, which passes in its own code and text.
	 * An unknown id gives 01 zipped on its own.
	 */
	private byte[] dealDetail(String id, String owner, String code, String desc) throws IOException {
		String[] d = data.deals.get(id);
		if (d == null) {
			return xml("detail", envelope("01", "No such deal", ""));
		}
		String[] m = data.merchants.get(d[1]);
		StringBuilder f = new StringBuilder("<field type=\"deal_detail\">");
		f.append(el("id", d[0]) + el("name", d[5]) + el("coupon", d[6]) + el("brief", d[7]) + el("detail", d[8]) + el("terms", d[9])
				+ el("picture2name", "deal" + d[0] + "_picture2.png") + el("fromdate", d[11]) + el("todate", d[12])
				+ el("merchantid", m[0]) + el("merchantname", m[1]) + el("merchantdescription", m[2])
				+ el("rate", String.valueOf(rateOf(m[0]))) + el("numofrate", String.valueOf(ratingsOf(m[0]).size()))
				+ el("updateat", d[15]) + el("website", d[14]) + el("shareUrl", data.mall.get("shareLink") + "/deal/" + d[0])
				+ el("isRedeemed", String.valueOf(isRedeemed(d[0], owner)))
				+ el("claimedcoupon", String.valueOf(redemptionsOf(d[0]).size())) + el("couponLimit", d[13]));
		// The coupon code, and the first outlet's name as the place to redeem, are added only for
		// the owner who redeemed.
		if (isRedeemed(d[0], owner)) {
			f.append(el("couponcode", redemptionsOf(d[0]).get(owner)) + el("redeemat", data.outlets.get(d[2].split(",")[0])[2]));
		}
		// Every outlet id listed in column 2 must exist in outlets.txt.
		for (String outletId : d[2].split(",")) {
			String[] o = data.outlets.get(outletId);
			f.append("<outlet>" + el("outletid", o[0]) + el("outletname", o[2]) + el("floorid", o[3]) + el("floorunitid", o[4])
					+ el("floorunitname", o[5]) + el("phone", o[6]) + el("phone2", o[7]) + el("phone3", o[8]) + el("Ext1", "")
					+ el("Ext2", "") + el("Ext3", "") + el("del", "0") + el("latitude", o[10]) + el("longitude", o[11])
					+ el("location", o[9]) + el("zipcode", o[12]) + "</outlet>");
		}
		f.append("</field>");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("deal" + d[0] + "_picture2.png", data.image("deal.png"));
		// The picture is zipped before the XML, and the XML entry name carries the counter, so
		// each answer's XML file has a new name.
		files.put("detail-" + counter.incrementAndGet() + ".xml", envelope(code, desc, f.toString()).getBytes(StandardCharsets.UTF_8));
		return zip(files);
	}

	private byte[] tapImages(String merchantId) throws IOException {
		String[] m = data.merchants.get(merchantId);
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		// Column 9 gives the image count, and the names start at picture3: a count of 2 gives
		// picture3 and picture4. An unknown merchant or a count of 0 gives an empty answer.
		for (int i = 0; m != null && i < parseInt(m[9], 0); i++) {
			files.put("deal" + merchantId + "_picture" + (3 + i) + ".png", data.image("merchant.png"));
		}
		return files.isEmpty() ? new byte[0] : zip(files);
	}

	// ratings, reviews, favourites, coupons

	private Map<String, Integer> ratingsOf(String merchantId) {
		// Creates the empty map on first use, so even a read through rateOf leaves an entry for
		// that merchant id.
		return ratings.computeIfAbsent(merchantId, k -> new LinkedHashMap<String, Integer>());
	}

	private int rateOf(String merchantId) {
		Map<String, Integer> rates = ratingsOf(merchantId);
		// The mean of all ratings, rounded half up: 4, 5 and 5 average 4.67 and show 5. With no
		// ratings it shows 0.
		return rates.isEmpty() ? 0 : (int) Math.round(rates.values().stream().mapToInt(Integer::intValue).average().getAsDouble());
	}

	private String rate(Request r, String owner) {
		String merchant = r.element("merchantid");
		// Text that is not a number parses as 0, so it is refused as an invalid rating.
		int rate = parseInt(r.element("rate"), 0);
		// Checks run in order: session (13), known merchant and a rate from 1 to 5 (01), then one
		// rating per owner (60). A guest may rate once per device.
		if (owner == null) return envelope("13", "No session", "");
		if (!data.merchants.containsKey(merchant) || rate < 1 || rate > 5) return envelope("01", "Invalid rating", "");
		if (ratingsOf(merchant).containsKey(owner)) return envelope("60", "Already rated", "");
		ratingsOf(merchant).put(owner, rate);
		return envelope("00", "Success", el("updatedrate", String.valueOf(rateOf(merchant))) + el("numofrate", String.valueOf(ratingsOf(merchant).size())));
	}

	private String addReview(Request r, String owner) {
		if (owner == null) return envelope("13", "No session", "");
		// A guest's review shows the name Guest but is stored under guest:<device>, so reviewList
		// can still find that guest's rating.
		String name = owner.startsWith("guest:") ? GUEST : owner;
		reviews.add(new String[] { r.element("merchantid"), owner, name, r.element("subject"), r.element("review"),
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) });
		return envelope("00", "Success", "");
	}

	private String reviewList(String merchantId) {
		StringBuilder list = new StringBuilder("<field type=\"review_list\">");
		// Reviews come in the order they were added, and each shows its author's current rating of
		// the merchant, or 0 if there is none.
		for (String[] review : reviews) {
			if (review[0].equals(merchantId)) {
				Integer rate = ratingsOf(merchantId).get(review[1]);
				list.append("<review>" + el("loginname", review[2]) + el("rateReview", String.valueOf(rate == null ? 0 : rate))
						+ el("subject", review[3]) + el("description", review[4]) + el("reviewAt", review[5]) + "</review>");
			}
		}
		return envelope("00", "Success", list.append("</field>").toString());
	}

	private Set<String> favouritesOf(String owner) {
		// Creates the set on first use; insertion order is kept, so getFav lists favourites in the
		// order they were added.
		return favourites.computeIfAbsent(owner, k -> new LinkedHashSet<String>());
	}

	private String addFavourite(Request r, String owner) {
		String deal = r.element("promotionid");
		if (owner == null) return envelope("13", "No session", "");
		if (!data.deals.containsKey(deal)) return envelope("01", "No such deal", "");
		// Adding the same deal twice answers 31 and leaves the set as it was.
		return favouritesOf(owner).add(deal) ? envelope("00", "Success", "") : envelope("31", "Already in favourite", "");
	}

	/** After a login from a guest's device: merge keeps both lists, recent keeps the guest's. */
	private String updateFavourites(Request r, String device, String owner) {
		if (owner == null) return envelope("13", "No session", "");
		Set<String> mine = favouritesOf(owner);
		// With action=recent the owner's list is emptied first, so only the ids sent remain; any
		// other action adds the ids to the list.
		if (r.attribute("action").equals("recent")) {
			mine.clear();
		}
		// Matches <promotion><id>…</id></promotion> only when there is no whitespace between the
		// tags; ids that are not in the catalogue are dropped.
		Matcher id = Pattern.compile("<promotion><id>(.*?)</id></promotion>").matcher(r.body);
		while (id.find()) {
			if (data.deals.containsKey(id.group(1))) mine.add(id.group(1));
		}
		// The guest set for this device is dropped in every case, so a later login does not answer
		// 10 for it.
		favourites.remove("guest:" + device);
		return envelope("00", "Success", dealField("update_fav", mine, owner));
	}

	private Map<String, String> redemptionsOf(String dealId) {
		// Maps each deal to owner and coupon code in redemption order; its size is the claimed
		// count shown to the app.
		return redemptions.computeIfAbsent(dealId, k -> new LinkedHashMap<String, String>());
	}

	private boolean isRedeemed(String dealId, String owner) {
		return owner != null && redemptionsOf(dealId).containsKey(owner);
	}

	private byte[] redeem(Request r, String owner) throws IOException {
		String[] d = data.deals.get(r.attribute("promotionid"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Checks run in order: session (13), the deal is a coupon with 1 in column 6 (01), today
		// is within its dates (53), not yet redeemed by this owner (51), then the limit (52).
		if (owner == null) return xml("redeem", envelope("13", "No session", ""));
		if (d == null || !d[6].equals("1")) return xml("redeem", envelope("01", "Not a coupon", ""));
		if (today.compareTo(d[12]) > 0 || today.compareTo(d[11]) < 0) return xml("redeem", envelope("53", "This coupon expired on " + d[12], ""));
		if (isRedeemed(d[0], owner)) return xml("redeem", envelope("51", "Already redeemed", ""));
		// A limit of 0, or text that is not a number, means no limit.
		int limit = parseInt(d[13], 0);
		if (limit > 0 && redemptionsOf(d[0]).size() >= limit) return xml("redeem", envelope("52", "The coupon limit is reached", ""));
		// The code is C, the deal id, a dash and the first six hex characters of a random UUID in
		// upper case, such as C7-1A2B3C for deal 7; the answer is then the deal detail with this
		// code.
		redemptionsOf(d[0]).put(owner, "C" + d[0] + "-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase());
		return dealDetail(d[0], owner, "00", "Success");
	}

	// loyalty

	private String loyaltyInfo(String cardId) {
		// Needs no session, so any card id can be looked up.
		String[] c = data.cards.get(cardId);
		if (c == null) return envelope("140", "The loyalty card " + cardId + " does not exist", "");
		StringBuilder f = new StringBuilder("<field type=\"loyalty_info\"><loyalty>" + el("loyaltycardid", c[0]) + el("fullname", c[1])
				+ el("phone", c[2]) + el("dob", c[3]) + el("email", c[4]) + el("expireddate", c[5]) + "</loyalty>");
		// Column 6 holds points as name:value pieces separated by ';': Spring:10;Gold:25 gives two
		// point elements, and a piece without ':' is skipped.
		for (String point : c[6].split(";")) {
			if (point.contains(":")) {
				f.append("<point>" + el("promoname", point.split(":")[0]) + el("points", point.split(":")[1]) + "</point>");
			}
		}
		return envelope("00", "Success", f.append("</field>").toString());
	}

	private String attachLoyalty(Request r, String owner) {
		// Guests are not in users, so a guest gets 13. A user who already has a card gets 141
		// before the new card is checked.
		if (owner == null || !users.containsKey(owner)) return envelope("13", "Please log in first", "");
		String[] user = users.get(owner);
		if (!user[3].isEmpty()) return envelope("141", "You already have a loyalty card", "");
		String refusal = cardRefusal(r.element("loyaltycardid"), r.element("dob"));
		if (refusal != null) return refusal;
		attachedCards.put(r.element("loyaltycardid"), owner);
		// Stored both in the user's row and in attachedCards, so later logins return the card too.
		user[3] = r.element("loyaltycardid");
		return envelope("00", "Success", "");
	}

	private String applyLoyalty(Request r, String owner) {
		String who = r.element("fullname") + "|" + r.element("dob");
		// The duplicate check uses name and birthday exactly as sent and runs before the e-mail
		// check. A refused e-mail records nothing, so a corrected retry can succeed.
		if (applications.contains(who)) return envelope("141", "You have applied before", "");
		if (!r.element("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return envelope("144", "The e-mail address is not valid", "");
		applications.add(who);
		return envelope("00", "Success", "");
	}

	// mall, merchants, floors, outlets

	private byte[] mallInfo(Request r) throws IOException {
		Map<String, String> m = data.mall;
		// An id other than the mall's gives 110; an empty id is accepted.
		if (!r.attribute("id").isEmpty() && !r.attribute("id").equals(m.get("id"))) return xml("mall", envelope("110", "No such mall", ""));
		// fetchTime and updatedAt are compared as text: a fetchTime equal to or after updatedAt
		// gives 111 and no picture.
		if (!r.attribute("fetchTime").isEmpty() && r.attribute("fetchTime").compareTo(m.get("updatedAt")) >= 0) return xml("mall", envelope("111", "Up to date", ""));
		String f = "<field type=\"mall_info\">" + el("mallid", m.get("id")) + el("mallname", m.get("name")) + el("address", m.get("address"))
				+ el("phone", m.get("phone")) + el("opentime", m.get("opentime")) + el("website", m.get("website"))
				+ el("latitude", m.get("latitude")) + el("longitude", m.get("longitude")) + "</field>";
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("Mall_" + m.get("id") + "_picture.png", data.image("mall.png"));
		files.put("mall-" + counter.incrementAndGet() + ".xml", envelope("00", "Success", f).getBytes(StandardCharsets.UTF_8));
		return zip(files);
	}

	private String merchants(Request r) {
		String since = r.attribute("fetchTime");
		StringBuilder items = new StringBuilder("<field type=\"" + r.type + "\">");
		for (String[] m : data.merchants.values()) {
			// all_merchants lists every merchant; any other type with a fetchTime lists only
			// merchants whose column 8 sorts after it.
			if (!r.type.equals("all_merchants") && !since.isEmpty() && m[8].compareTo(since) <= 0) continue;
			items.append("<item>" + el("userid", m[0]) + el("username", m[1]) + el("updateAt", m[8]) + el("isaffiliation", m[6])
					+ el("discount", m[7]) + el("brief", m[3]) + el("merchantcategory", m[5]) + el("rates", String.valueOf(rateOf(m[0])))
					+ el("pictureName1", "merchant" + m[0] + ".png") + el("del", "0"));
			for (String[] o : data.outletsOf(m[0])) {
				items.append("<outlet>" + el("outletid", o[0]) + el("outletname", o[2]) + el("latitude", o[10]) + el("longitude", o[11])
						+ el("location", o[9]) + el("floorid", o[3]) + el("floorunitid", o[4]) + el("floorunitname", o[5]) + el("del", "0") + "</outlet>");
			}
			items.append("</item>");
		}
		items.append("</field>");
		// Categories and floors are added only when at least one merchant was listed, so an
		// up-to-date fetch carries just the empty field.
		boolean changed = items.indexOf("<item>") >= 0;
		return envelope("00", "Success", items + (changed ? categoryList() + floorList(true) : ""));
	}

	/** The floor's plan page: one box a unit, a tap on it calling the app's bridge. */
	private byte[] floorInfo(Request r) throws IOException {
		String[] floor = data.floors.get(r.attribute("id"));
		if (floor == null) return new byte[0];
		// An unknown floor, or a fetchTime that is not before the floor's column 3, gives an empty
		// answer.
		if (!r.attribute("fetchTime").isEmpty() && r.attribute("fetchTime").compareTo(floor[3]) >= 0) return new byte[0];
		// show() colours a unit and passes its centre, offset by half the box size (40 and 30 px),
		// to retrievePinpointCenter as x,y.
		StringBuilder page = new StringBuilder("<html><head><script>function show(id){var u=document.getElementById(id);"
				+ "if(u){u.style.background='#ff8f00';Android.retrievePinpointCenter((u.offsetLeft+40)+','+(u.offsetTop+30));}}"
				+ "</script></head><body><h3>" + floor[1] + "</h3>");
		for (String[] unit : data.units) {
			if (unit[0].equals(floor[0])) {
				// A unit whose outlet is 0 is empty and gets a blank name; any other outlet id
				// must exist.
				String name = unit[3].equals("0") ? "" : data.outlets.get(unit[3])[2];
				// Each unit is an 80 by 60 px box placed at columns 4 and 5. A tap sends
				// outletId|name|unitName to showMerchantDetail, and single quotes are removed from
				// the outlet name so the JavaScript string stays closed.
				page.append("<div id=\"" + unit[1] + "\" style=\"position:absolute;left:" + unit[4] + "px;top:" + unit[5]
						+ "px;width:80px;height:60px;border:1px solid #37474f\" onclick=\"Android.showMerchantDetail('"
						+ unit[3] + "|" + name.replace("'", "") + "|" + unit[2] + "')\">" + unit[2] + "</div>");
			}
		}
		page.append("</body></html>");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time returned for the next fetch is Singapore local time, whatever zone the server
		// runs in.
		time.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Singapore"));
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("floorplan.html", page.toString().getBytes(StandardCharsets.UTF_8));
		files.put("fetchTime.txt", (time.format(new Date()) + "\n").getBytes(StandardCharsets.UTF_8));
		return zip(files);
	}

	private byte[] outletDetail(String id, String owner) throws IOException {
		String[] o = data.outlets.get(id);
		// An unknown outlet gives 01 with an empty outlet_detail field.
		if (o == null) return xml("outlet", envelope("01", "No such outlet", "<field type=\"outlet_detail\"></field>"));
		String[] m = data.merchants.get(o[1]);
		StringBuilder f = new StringBuilder("<field type=\"outlet_detail\">" + el("outletid", o[0]) + el("outletname", o[2]) + el("phone", o[6])
				+ el("phone2", o[7]) + el("phone3", o[8]) + el("Ext1", "") + el("Ext2", "") + el("Ext3", "") + el("latitude", o[10])
				+ el("longitude", o[11]) + el("location", o[9]) + el("zipcode", o[12]) + el("floorid", o[3]) + el("floorunitid", o[4])
				+ el("floorunitname", o[5]) + el("userid", m[0]) + el("merchantname", m[1]) + el("merchantdescription", m[2])
				+ el("isaffiliation", m[6]));
		// Each deal at the outlet becomes a promotion element, and its rate is the merchant's
		// average, not the deal's.
		for (String[] d : data.dealsAt(o[0])) {
			f.append("<promotion>" + el("promotionid", d[0]) + el("promotionname", d[5]) + el("coupontype", d[6]) + el("brief", d[7])
					+ el("detail", d[8]) + el("rate", String.valueOf(rateOf(m[0]))) + el("terms", d[9])
					+ el("isRedeemed", String.valueOf(isRedeemed(d[0], owner))) + el("isfeature", d[10]) + el("claimedcoupon", String.valueOf(redemptionsOf(d[0]).size()))
					+ "</promotion>");
		}
		f.append(el("website", m[4]) + el("rate", String.valueOf(rateOf(m[0]))) + el("numofrate", String.valueOf(ratingsOf(m[0]).size())) + "</field>");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("merchant" + m[0] + "_picture2.png", data.image("merchant.png"));
		files.put("outlet-" + counter.incrementAndGet() + ".xml", envelope("00", "Success", f.toString()).getBytes(StandardCharsets.UTF_8));
		return zip(files);
	}

	// ------------------------------------------------------------------ Twitter (as twitter4j calls it)

	private byte[] twitter(String path, Map<String, String> form) {
		String answer;
		// Each request token and access token gets a new number from the counter, while the
		// secrets and the user are fixed.
		if (path.endsWith("/request_token")) {
			answer = "oauth_token=rt-" + counter.incrementAndGet() + "&oauth_token_secret=rts&oauth_callback_confirmed=true";
		} else if (path.endsWith("/access_token")) {
			answer = "oauth_token=at-" + counter.incrementAndGet() + "&oauth_token_secret=ats&user_id=1&screen_name=mallfan";
		} else if (path.endsWith("/statuses/update.json")) {
			String status = form.getOrDefault("status", "");
			// A status already posted since the last reset is refused with the duplicate error
			// 187, which handle sends with status 403.
			if (tweets.contains(status)) {
				return "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}".getBytes(StandardCharsets.UTF_8);
			}
			tweets.add(status);
			// The id is the number of tweets so far, so the first tweet gets 1. The text is
			// escaped for JSON by hand, backslashes first so that the escapes added after them are
			// not doubled.
			answer = "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size() + "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
					+ "\",\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH).format(new Date())
					+ "\",\"user\":{\"id\":1,\"name\":\"Mall Fan\",\"screen_name\":\"mallfan\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2024\"}}";
		} else {
			// Any other Twitter path, such as an authorize page, gets a plain sign-in page.
			answer = "<html><body>Sign in to Twitter</body></html>";
		}
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ answer helpers

	private static String envelope(String code, String desc, String fields) {
		// Every XML answer has this shape: a header with errorCd and errorDesc, then data with the
		// fields. desc is escaped by el(), but fields are inserted as they are.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header>" + el("errorCd", code) + el("errorDesc", desc)
				+ "</header><data>" + fields + "</data></response>";
	}

	private static String el(String name, String value) {
		// Escapes &, < and > only, with & done first so the others are not escaped twice; null
		// becomes an empty element. Example: el("name", "A&B") gives <name>A&amp;B</name>.
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private byte[] xml(String name, String xml) throws IOException {
		// Each XML answer is a ZIP with one entry named after the call and the counter, such as
		// login-12.xml.
		return zip(Map.of(name + "-" + counter.incrementAndGet() + ".xml", xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Entries are written in the map's iteration order. Map.of has no fixed order, so only callers
	 * passing a LinkedHashMap control the order of several entries.
	 */
	private static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static int parseInt(String text, int otherwise) {
		try {
			// Blank, null or non-numeric text gives the fallback, since trim on null throws
			// NullPointerException, which is also a RuntimeException.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static double parseDouble(String text) {
		try {
			// Falls back to 0 the same way; NaN and Infinity parse as numbers.
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
