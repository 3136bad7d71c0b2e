/*
 * Stand-in for the app's backend, which cannot be had. It is not that backend: it is a small
 * server written from the client code (the request builders and response parsers of this
 * project) so that tests can run the app against something that answers. It runs in the test
 * JVM next to Robolectric, serves all base URLs of ServiceProtocolBasic from one local port and
 * dispatches on the "interface" request header. Every reply is computed from the state kept
 * here (devices, SMS codes, users with their tokens and profiles, shops' prices and employees,
 * versions, customers' requests and the workers' grabs, customers' comments, operation notices and
 * which device was given which, uploaded images, which it serves back under /images/, service
 * pictures, the workers' services with their prices and status) and from the reference data of
 * one file, stubs/data/backend.json (cities with coordinates and service areas, the service
 * category tree with each sub-category's service form, version information), which the client
 * cannot provide.
 */
package backend;

import com.oblalor.android.common.ServiceProtocolBasic;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
	private static final String PHONE_PATTERN = "^1[34578]\\d{9}$";
	private static final String USER_INFO_PATH = "/GetUserInfo/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();

	private final JSONArray cities;
	private final JSONArray categories;
	private final JSONObject versionInfo;
	private String latestVersion;
	private String lowestVersion;
	/** Customers' comments on a user (employee_id "") or on his employee, oldest first. */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Operation notices in the order posted, and device uuid -> ids of the notices it was given. */
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> deliveredNotices = new HashMap<String, Set<String>>();

	/** Device uuid issued by userRegister -> IMEI the device sent (may be null). */
	private final Map<String, String> devices = new HashMap<String, String>();
	/** Phone -> last SMS code sent to it by UserPhoneAuth. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, User> usersByLoginId = new HashMap<String, User>();
	private final Map<String, User> usersByPhone = new HashMap<String, User>();
	private int nextLoginId = 10001;
	/** Reference data: service areas by city id, service forms by sub-category id, and the native places, schooling and work years by id. */
	private final JSONObject reference;
	/** What a worker saved for a sub-category (GetServiceDetail's data), by "<login id>/<category id>". */
	private final Map<String, JSONObject> services = new HashMap<String, JSONObject>();
	/** Uploaded images by name ("<n>.jpg"), served back under /images/. */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	/** Customers' requests by needs_id, oldest first. */
	private final Map<Integer, Need> needs = new TreeMap<Integer, Need>();
	private int nextNeedsId = 1;
	private static final String[] COMMENT_TYPES = {"好评", "中评", "差评"};

	/** Shops' employees by employee_id, each the profile that GetEmployeeInfo answers, and the login id of each one's shop. */
	private final Map<Integer, JSONObject> employees = new TreeMap<Integer, JSONObject>();
	private final Map<Integer, Integer> employers = new HashMap<Integer, Integer>();
	private int nextEmployeeId = 1;

	/** A customer's request ("needs") in a city and a little category. */
	private static class Need {
		int id;
		int cityId;
		int categoryId;
		String categoryName;
		String mainCategoryName;
		String content;
		String phone;
		String address;
		long serviceTime;
		long createTime;
		/** Login id of the worker the customer chose; 0 while the request is open. */
		int chosen;
		/** Login id -> that worker's grab, in the order they grabbed. */
		Map<Integer, Grab> grabs = new LinkedHashMap<Integer, Grab>();
	}

	/** A worker's grab of a request, with the customer's comment on it. */
	private static class Grab {
		long time;
		/** The customer's comment on the worker for the request, one of the comments; null until he comments. */
		JSONObject comment;
	}

	private static class User {
		int loginId;
		String phone;
		String token;
		String sessionId;
		/** The pair before the last autoLogin rotation, valid until the client confirms the new one. */
		String previousToken;
		String previousSessionId;
		/** The "data" object of SimpleLivesBusinessGetInfo; null until the user sets a profile. */
		JSONObject profile;
	}

	/** Service pictures ({id, image_url, description}) by "<user id>/<employee id>", employee 0 for the user's own. */
	private final Map<String, List<JSONObject>> pictures = new HashMap<String, List<JSONObject>>();
	private int nextPictureId = 1;

	private static class Request {
		String name;
		String path;
		Headers headers;
		JSONObject args = new JSONObject();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	private BackendServer(JSONObject data) throws IOException, JSONException {
		cities = data.getJSONArray("cities");
		categories = data.getJSONArray("categories");
		versionInfo = data.getJSONObject("versions");
		latestVersion = versionInfo.getString("latest");
		lowestVersion = versionInfo.getString("lowest");
		reference = data;
		executor = Executors.newCachedThreadPool();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.createContext("/images/", this::serveImage);
	}

	public static BackendServer start(String dataFile) throws IOException {
		BackendServer backend;
		try {
			backend = new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
		backend.server.start();
		return backend;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Points every URL the app uses at run time for this backend at this server. */
	public void pointApp() {
		String base = baseUrl();
		ServiceProtocolBasic.NEW_BASE_URL = base + "/datashare/";
		ServiceProtocolBasic.LOGIN_URL = base + "/users/";
		ServiceProtocolBasic.PUSH_URL = base + "/push";
		ServiceProtocolBasic.URL_COMPANY_COMMENT = base + "/posts/";
	}

	public synchronized void setVersions(String latest, String lowest) {
		latestVersion = latest;
		lowestVersion = lowest;
	}

	/**
	 * Adds a user who logged in before, so that a test can start the app with that user stored.
	 * A null profile means the user never set one.
	 */
	public synchronized void addUser(String phone, int loginId, String token, String sessionId, JSONObject profile) {
		User user = createUser(phone, loginId);
		user.token = token;
		user.sessionId = sessionId;
		user.profile = profile;
	}

	/**
	 * Adds an employee born on the birthday to the shop of the user with the login id, as the
	 * shop's owner does in the app; returns the employee's id.
	 */
	public synchronized int addEmployee(int loginId, String name, String birthday) throws JSONException {
		JSONObject reply = setEmployeeInfo(new JSONObject().put("user_id", String.valueOf(loginId)).put("name", name)
				.put("birthday", birthday).put("phone", usersByLoginId.get(String.valueOf(loginId)).phone).put("sex", 1));
		if (reply.getInt("status") != 0) {
			throw new IllegalStateException(reply.getString("errMessage"));
		}
		return nextEmployeeId - 1;
	}

	/** The last SMS code sent to the phone, or null: what the user would read on the phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			JSONObject reply;
			try {
				Request request = decode(exchange);
				System.err.println("backend: " + request.name + " " + exchange.getRequestMethod() + " " + request.path);
				synchronized (this) {
					reply = dispatch(request, exchange.getResponseHeaders());
				}
			} catch (Exception e) {
				// The client retries forever on a dropped connection, so a failure still gets a reply.
				e.printStackTrace();
				reply = error(String.valueOf(e));
			}
			byte[] bytes = reply.toString().getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	private JSONObject dispatch(Request request, Headers replyHeaders) throws JSONException {
		switch (request.name) {
		case "userRegister":
			return userRegister(request);
		case "CheckVersion":
			return checkVersion(request);
		case "SearchCityByLocation":
			return searchCityByLocation(request);
		case "SimpleLivesCategoryInfo":
			return categoryInfo();
		case "UserPhoneAuth":
			return userPhoneAuth(request);
		case "userLogin":
			return userLogin(request, replyHeaders);
		case "autoLogin":
			return autoLogin(request, replyHeaders);
		case "GetUserInfo":
			return getUserInfo(request);
		case "SimpleLivesBusinessGetInfo":
			return businessGetInfo(request);
		case "SimpleLivesCreateNeedsPost":
			return createNeedsPost(request.args);
		case "SimpleLivesGetallPushBid":
			return getAllPushBid(request.args);
		case "SimpleLivesScrambleBid":
			return scrambleBid(request.args);
		case "SimpleLivesHistoryBidOrder":
			return historyBidOrder(request.args);
		case "SimpleLivesTickingToUser":
			return tickingToUser(request.args);
		case "SimpleLivesSetProfile":
			return setProfile(request);
		case "SimpleLivesGetAllServiceArea":
			return getAllServiceArea(request);
		case "UploadImages":
			return uploadImages(request);
		case "SimpleLivesChooseBigCategory":
			return chooseBigCategory(request);
		case "SimpleLivesCompanyGetCommentList":
			return commentList(request);
		case "SimpleLivesTickingToUser120":
			return reportComment(request);
		case "GetOperationNotice":
			return operationNotice(request);
		case "SimpleLivesCompanyGetImageList":
			return getImageList(request);
		case "SimpleLivesCompanySetServiceImage":
			return setServiceImage(request);
		case "SimpleLivesCompanyUpdateServiceImage":
			return updateServiceImage(request);
		case "SimpleLivesCompanyDeleteServiceImage":
			return deleteServiceImage(request);
		case "SimpleLivesGetCateFormfield":
			return getCateFormfield(request);
		case "SimpleLivesSetServiceCate120":
			return setServiceCate120(request);
		case "SimpleLivesGetServiceDetail":
			return getServiceDetail(request);
		case "SimpleLivesChangeServiceStatus":
			return changeServiceStatus(request);
		case "SimpleLivesCompanySetStoreInfo":
			return setStoreInfo(request);
		case "SimpleLivesCompanyGetStoreServiceFormField":
			return storeServiceForms(request);
		case "SimpleLivesCompanySetStoreServiceCategory":
			return setStoreServiceCategory(request);
		case "SimpleLivesCompanySetEmployeeInfo":
			return setEmployeeInfo(request.args);
		case "SimpleLivesCompanyGetEmployeeList":
			return employeeList(request);
		case "SimpleLivesCompanyGetEmployeeInfo":
			return employeeInfo(request);
		case "SimpleLivesCompanyDeleteEmployee":
			return deleteEmployee(request);
		case "SimpleLivesChangeLatlng":
			return changeLatlng(request);
		default:
			return error("unknown interface");
		}
	}

	private JSONObject userRegister(Request request) throws JSONException {
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
		devices.put(uuid, request.headers.getFirst("imei"));
		return new JSONObject().put("userid", uuid);
	}

	/** Status 0: the client's versionId is current, 1: an update is offered, 2: below the lowest supported. */
	private JSONObject checkVersion(Request request) throws JSONException {
		String clientVersion = request.headers.getFirst("versionId");
		int status = 1;
		if (compareVersions(clientVersion, latestVersion) >= 0) {
			status = 0;
		} else if (compareVersions(clientVersion, lowestVersion) < 0) {
			status = 2;
		}
		JSONObject reply = new JSONObject();
		reply.put("Status", status);
		reply.put("Version", latestVersion);
		reply.put("Url", versionInfo.getString("url"));
		reply.put("Description", versionInfo.getString("description"));
		reply.put("UpgradeDays", versionInfo.getInt("upgrade_days"));
		reply.put("MessagePhone", versionInfo.getString("message_phone"));
		return reply;
	}

	/**
	 * A customer's comment, as the customer's side writes it, on the user with the login id or,
	 * with an employeeId, on that employee of his shop; type 1 good, 2 middle, 3 bad. It is
	 * addressed to the user's profile name, or the employee's. Returns the comment's id.
	 */
	public synchronized int addComment(int loginId, String employeeId, String phone, int type, String content)
			throws JSONException {
		JSONObject profile = employeeId == null ? usersByLoginId.get(String.valueOf(loginId)).profile
				: employees.get(Integer.valueOf(employeeId));
		JSONObject comment = new JSONObject();
		comment.put("comment_id", comments.size() + 1);
		comment.put("user_id", String.valueOf(loginId));
		comment.put("employee_id", employeeId == null ? "" : employeeId);
		comment.put("comment_type", type);
		comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		comment.put("content", content);
		comment.put("had_complain", 0);
		comment.put("phone", phone);
		comment.put("to_user", profile == null ? "" : profile.optString("name"));
		comments.add(comment);
		return comments.size();
	}

	/**
	 * Posts an operation notice to the devices in the city (0: every city). type is what opening
	 * it does (the client's SLNoticeExt actions, 40 a web page at url). Returns the notice's id.
	 */
	public synchronized String postNotice(int cityId, String title, String content, int type, String url)
			throws JSONException {
		String id = String.valueOf(notices.size() + 1);
		long now = System.currentTimeMillis() / 1000;
		JSONObject info = new JSONObject().put("id", id).put("type", type).put("url", url).put("title", title);
		info.put("ext_info", new JSONObject().put("url", url).toString());
		info.put("begin_time", String.valueOf(now)).put("end_time", String.valueOf(now + 7 * 24 * 3600));
		notices.add(new JSONObject().put("id", id).put("city_id", cityId).put("title", title)
				.put("content", content).put("operation_info", info));
		return id;
	}

	/** The user's own comments (no employee_id) or his employee's, newest first, page by page. */
	private JSONObject commentList(Request request) throws JSONException {
		if (user(request.args) == null) {
			return error("用户不存在");
		}
		List<JSONObject> list = commentsOn(request.args.optString("user_id"), request.args.optString("employee_id"));
		Collections.reverse(list);
		return ok(page(list, request.args));
	}

	/** The comments on the user with the login id or on his employee, oldest first. */
	private List<JSONObject> commentsOn(String loginId, String employeeId) throws JSONException {
		// Employee "0" of a shop's employee list is the shop's owner himself.
		employeeId = employeeId.replaceAll("^0$", "");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject comment : comments) {
			if (loginId.equals(comment.getString("user_id")) && employeeId.equals(comment.getString("employee_id"))) {
				list.add(comment);
			}
		}
		return list;
	}

	/** Records the user's complaint about a bad comment on him or his employee, once. */
	private JSONObject reportComment(Request request) throws JSONException {
		for (JSONObject comment : comments) {
			if (comment.getInt("comment_id") == request.args.optInt("comment_id")
					&& comment.getString("user_id").equals(request.args.optString("user_id"))) {
				if (comment.getInt("comment_type") != 3 || comment.getInt("had_complain") == 1) {
					return error("该评论不能举报");
				}
				comment.put("had_complain", 1).put("reason", request.args.optString("reason"));
				return ok("");
			}
		}
		return error("评论不存在");
	}

	/** The notices for the request's city that the device (its userId header) has not had yet. */
	private JSONObject operationNotice(Request request) throws JSONException {
		Set<String> delivered = deliveredNotices.get(request.headers.getFirst("userId"));
		if (delivered == null) {
			delivered = new HashSet<String>();
			deliveredNotices.put(request.headers.getFirst("userId"), delivered);
		}
		JSONArray data = new JSONArray();
		for (JSONObject notice : notices) {
			int cityId = notice.getInt("city_id");
			if ((cityId == 0 || cityId == request.args.optInt("city_id")) && delivered.add(notice.getString("id"))) {
				data.put(notice);
			}
		}
		return ok(data);
	}

	/** Keeps the point a worker's device reported as his latlng, which his profile then gives back. */
	private JSONObject changeLatlng(Request request) throws JSONException {
		User user = user(request.args);
		if (user == null || user.profile == null) {
			return error("用户不存在");
		}
		user.profile.put("latlng", request.args.optString("latlng"));
		return ok("");
	}

	private JSONObject searchCityByLocation(Request request) throws JSONException {
		String[] coordinate = request.args.optString("coordinate").split(",");
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(coordinate[0].trim());
			longitude = Double.parseDouble(coordinate[1].trim());
		} catch (RuntimeException e) {
			return error("无法定位");
		}
		JSONObject nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.getJSONObject(i);
			double distance = distance(latitude, longitude, city.getDouble("lat"), city.getDouble("lng"));
			if (distance < nearestDistance) {
				nearest = city;
				nearestDistance = distance;
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("cityCode", nearest.getInt("city_id"));
		reply.put("cityName", nearest.getString("name"));
		reply.put("cityScriptIndex", nearest.getInt("script_index"));
		reply.put("currentLocation", nearest.getString("name"));
		reply.put("latlng", latitude + "," + longitude);
		return reply;
	}

	private JSONObject categoryInfo() throws JSONException {
		JSONArray info = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray children = category.getJSONArray("children");
			JSONArray categoryList = new JSONArray();
			for (int k = 0; k < children.length(); k++) {
				JSONObject child = children.getJSONObject(k);
				categoryList.put(categoryEntry(child).put("isHot", child.optInt("hot")));
			}
			info.put(categoryEntry(category).put("categoryList", categoryList));
		}
		return ok(new JSONObject().put("info", info));
	}

	private static JSONObject categoryEntry(JSONObject category) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("livesCategoryId", String.valueOf(category.getInt("id")));
		entry.put("livesCategoryName", category.getString("name"));
		entry.put("isShowIndex", 1);
		entry.put("statSign", category.getString("sign"));
		return entry;
	}

	/**
	 * Posts a customer's request, as the customer's side would through SimpleLivesCreateNeedsPost;
	 * returns its needs_id.
	 */
	public synchronized int postNeed(int cityId, int categoryId, String content, String phone, String address) {
		try {
			JSONObject args = new JSONObject().put("cityId", String.valueOf(cityId))
					.put("livesCategoryId", String.valueOf(categoryId)).put("content", content)
					.put("phone", phone).put("address", address);
			return createNeedsPost(args).getJSONObject("data").getInt("needs_id");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The customer chooses one of the workers who grabbed the request; that closes it. */
	public synchronized void chooseWorker(int needsId, int loginId) {
		Need need = needs.get(needsId);
		if (need == null || need.chosen != 0 || !need.grabs.containsKey(loginId)) {
			throw new IllegalStateException("worker " + loginId + " did not grab open request " + needsId);
		}
		need.chosen = loginId;
	}

	/** The customer comments on the worker who served the request (type 1 good, 2 medium, 3 bad), among his comments. */
	public synchronized void commentOnWorker(int needsId, int loginId, int type, String content) throws JSONException {
		Need need = needs.get(needsId);
		if (need == null || need.chosen != loginId) {
			throw new IllegalStateException("worker " + loginId + " was not chosen for request " + needsId);
		}
		need.grabs.get(loginId).comment = comments.get(addComment(loginId, null, need.phone, type, content) - 1);
	}

	/** A customer's request; the fields arrive as strings (cityId, livesCategoryId, content, phone, address). */
	private JSONObject createNeedsPost(JSONObject args) throws JSONException {
		Need need = new Need();
		need.categoryId = args.optInt("livesCategoryId");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = find(categories.getJSONObject(i).getJSONArray("children"), need.categoryId);
			if (category != null) {
				need.categoryName = category.getString("name");
				need.mainCategoryName = categories.getJSONObject(i).getString("name");
			}
		}
		if (need.categoryName == null) {
			return error("没有这个服务类别");
		}
		need.id = nextNeedsId++;
		need.cityId = args.optInt("cityId");
		need.content = args.optString("content");
		need.phone = args.optString("phone");
		need.address = args.optString("address");
		need.createTime = System.currentTimeMillis();
		need.serviceTime = args.optLong("serviceTime", need.createTime + 24 * 3600 * 1000L);
		needs.put(need.id, need);
		return ok(new JSONObject().put("needs_id", need.id));
	}

	/**
	 * The city's requests, newest first, 20 (per) a page from page 0, in one little category or
	 * all (0); all_category lists "全部" and the little categories that the city's requests are in.
	 */
	private JSONObject getAllPushBid(JSONObject args) throws JSONException {
		int loginId = args.optInt("user_id", -1);
		int categoryId = args.optInt("category_id");
		List<JSONObject> bids = new ArrayList<JSONObject>();
		Map<Integer, String> inCity = new TreeMap<Integer, String>();
		for (Need need : newestFirst()) {
			if (need.cityId == args.optInt("city_id")) {
				inCity.put(need.categoryId, need.categoryName);
				if (categoryId == 0 || categoryId == need.categoryId) {
					bids.add(bid(need, loginId));
				}
			}
		}
		JSONArray allCategory = new JSONArray().put(littleCategory(0, "全部"));
		for (Map.Entry<Integer, String> category : inCity.entrySet()) {
			allCategory.put(littleCategory(category.getKey(), category.getValue()));
		}
		return ok(new JSONObject().put("bids", page(bids, args)).put("all_category", allCategory));
	}

	private JSONObject scrambleBid(JSONObject args) throws JSONException {
		Need need = needs.get(args.optInt("needs_id"));
		if (user(args) == null) {
			return error("请先登录");
		}
		if (need == null || need.chosen != 0) {
			return error("这个需求已经结束了");
		}
		if (!need.grabs.containsKey(args.optInt("user_id"))) {
			Grab grab = new Grab();
			grab.time = System.currentTimeMillis();
			need.grabs.put(args.optInt("user_id"), grab);
		}
		return ok(new JSONObject());
	}

	/** The requests that the worker grabbed, newest first, with the customer's comment. */
	private JSONObject historyBidOrder(JSONObject args) throws JSONException {
		int loginId = args.optInt("user_id", -1);
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Need need : newestFirst()) {
			Grab grab = need.grabs.get(loginId);
			if (grab != null) {
				int mine = myBidStatus(need, loginId);
				int commentType = grab.comment == null ? -1 : grab.comment.getInt("comment_type");
				String comment = grab.comment == null ? "" : grab.comment.getString("content");
				JSONObject format = format(need, mine).put("line_4_left", "需求：" + need.content)
						.put("line_4_right", mine == 1 ? need.phone : "")
						.put("line_5_left", "抢应：" + time(grab.time)).put("line_5_right", "发布：" + time(need.createTime))
						.put("line_6_left", commentType > 0 ? COMMENT_TYPES[commentType - 1] : "")
						.put("line_6_right", "客户评价").put("line_7", comment);
				orders.add(new JSONObject().put("needs_id", need.id).put("bid_status", mine)
						.put("category_id", need.categoryId).put("category_name", need.categoryName)
						.put("phone", mine == 1 ? need.phone : "").put("comment_type", commentType)
						.put("had_complain", grab.comment == null ? 0 : grab.comment.getInt("had_complain")).put("comment_content", comment)
						.put("data_format", format));
			}
		}
		return ok(new JSONObject().put("orders", page(orders, args)));
	}

	/** The worker's report on the customer's comment on a request he grabbed. */
	private JSONObject tickingToUser(JSONObject args) throws JSONException {
		Need need = needs.get(args.optInt("needs_id"));
		Grab grab = need == null ? null : need.grabs.get(args.optInt("user_id", -1));
		if (grab == null || grab.comment == null) {
			return error("没有可以投诉的评价");
		}
		if (args.optString("reason").trim().length() == 0) {
			return error("请填写投诉理由");
		}
		grab.comment.put("had_complain", 1).put("reason", args.optString("reason"));
		return ok(new JSONObject());
	}

	private List<Need> newestFirst() {
		List<Need> list = new ArrayList<Need>(needs.values());
		Collections.reverse(list);
		return list;
	}

	/** -1: not grabbed by the worker, 0: grabbed, the customer has not chosen, 1: chosen, 2: another was chosen. */
	private static int myBidStatus(Need need, int loginId) {
		if (!need.grabs.containsKey(loginId)) {
			return -1;
		}
		return need.chosen == 0 ? 0 : need.chosen == loginId ? 1 : 2;
	}

	private static String bidState(Need need, int myBidStatus) {
		if (myBidStatus == -1) {
			return need.chosen == 0 ? "可抢应" : "已结束";
		}
		return new String[] {"已抢应，等待客户选择", "客户已选择您", "客户选择了别人"}[myBidStatus];
	}

	private static JSONObject bid(Need need, int loginId) throws JSONException {
		int mine = myBidStatus(need, loginId);
		JSONObject format = format(need, mine).put("line_4", "需求：" + need.content)
				.put("line_5", "发布时间：" + time(need.createTime)).put("line_6", mine == 1 ? "客户电话：" + need.phone : "");
		return new JSONObject().put("needs_id", need.id).put("lives_category_id", need.categoryId)
				.put("lives_category_name", need.categoryName).put("needs_status", need.chosen == 0 ? 1 : 2)
				.put("my_bid_status", mine).put("content", need.content).put("phone", mine == 1 ? need.phone : "")
				.put("service_address", need.address).put("service_time", need.serviceTime)
				.put("create_time", need.createTime).put("data_format", format);
	}

	/** The lines that a request's row begins with, in the requests and in the worker's history. */
	private static JSONObject format(Need need, int myBidStatus) throws JSONException {
		return new JSONObject().put("line_1_left", need.mainCategoryName)
				.put("line_1_right", need.categoryName).put("line_1_right_2", bidState(need, myBidStatus))
				.put("line_2", "服务时间：" + time(need.serviceTime)).put("line_3", "服务地址：" + need.address);
	}

	private static JSONObject littleCategory(int id, String name) throws JSONException {
		return new JSONObject().put("little_category_id", id).put("little_category_name", name);
	}

	/** Page "page" (from 0) of "per" entries. */
	private static JSONArray page(List<JSONObject> all, JSONObject args) {
		int per = args.optInt("per", 20);
		int from = Math.min(all.size(), Math.max(0, args.optInt("page")) * per);
		return new JSONArray(all.subList(from, Math.min(all.size(), from + per)));
	}

	private static String time(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	private JSONObject userPhoneAuth(Request request) throws JSONException {
		if (!"GetCode".equals(request.args.optString("method"))) {
			return error("不支持的操作");
		}
		String phone = request.args.optString("phone");
		if (!phone.matches(PHONE_PATTERN)) {
			return error("手机号码格式不正确");
		}
		smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
		System.err.println("backend: SMS to " + phone + ": " + smsCodes.get(phone));
		return new JSONObject().put("status", 0).put("errMessage", "").put("errDetail", "");
	}

	/** Phone login: the code must be the last one sent to the phone; the first login creates the user. */
	private JSONObject userLogin(Request request, Headers replyHeaders) throws JSONException {
		String phone = request.args.optString("phone");
		String code = request.args.optString("code");
		if (code.length() == 0 || !code.equals(smsCodes.get(phone))) {
			return error("验证码错误");
		}
		smsCodes.remove(phone);
		User user = usersByPhone.get(phone);
		if (user == null) {
			user = createUser(phone, nextLoginId);
		}
		user.token = newSecret();
		user.sessionId = newSecret();
		user.previousToken = null;
		user.previousSessionId = null;
		return loginReply(user, replyHeaders);
	}

	/**
	 * Accepts the current token, or the one before the last rotation while the client has not yet
	 * confirmed the new pair through GetUserInfo, and issues a new token and session id.
	 */
	private JSONObject autoLogin(Request request, Headers replyHeaders) throws JSONException {
		User user = usersByLoginId.get(decodeText(String.valueOf(request.headers.getFirst("loginid"))));
		String token = request.headers.getFirst("Token");
		if (user == null || token == null || !(token.equals(user.token) || token.equals(user.previousToken))) {
			return error("登录凭证已过期");
		}
		if (token.equals(user.token)) {
			user.previousToken = user.token;
			user.previousSessionId = user.sessionId;
		}
		user.token = newSecret();
		user.sessionId = newSecret();
		return loginReply(user, replyHeaders);
	}

	/** The client sends the session id it holds; from here on only the newest pair is valid. */
	private JSONObject getUserInfo(Request request) throws JSONException {
		String loginId = request.path.substring(request.path.indexOf(USER_INFO_PATH) + USER_INFO_PATH.length());
		User user = usersByLoginId.get(decodeText(loginId.replace("/", "")));
		String sessionId = request.args.optString("session_id");
		if (user == null || sessionId.length() == 0
				|| !(sessionId.equals(user.sessionId) || sessionId.equals(user.previousSessionId))) {
			return error("会话无效");
		}
		user.previousToken = null;
		user.previousSessionId = null;
		return userFields(user).put("status", 0);
	}

	private JSONObject businessGetInfo(Request request) throws JSONException {
		User user = user(request.args);
		if (user == null) {
			return error("用户不存在");
		}
		// Without a profile the data has no user_type, which the client takes as a new user.
		JSONObject data = user.profile == null ? new JSONObject() : new JSONObject(user.profile.toString());
		data.put("user_id", String.valueOf(user.loginId));
		return ok(commentCounts(data, user.loginId, 0));
	}

	/** Stores the profile the user filled in, with the names of the ids it names, as GetInfo returns it. */
	private JSONObject setProfile(Request request) throws JSONException {
		JSONObject args = request.args;
		User user = user(args);
		if (user == null) {
			return error("用户不存在");
		}
		JSONObject profile = user.profile == null ? new JSONObject().put("user_type", -1) : user.profile;
		if (!putPlace(profile, args)) {
			return error("请选择城市和服务范围");
		}
		putPerson(profile, args);
		profile.put("improve_data", 0);
		user.profile = profile;
		return ok("");
	}

	/** The city's districts, each with its streets, from the data file. */
	private JSONObject getAllServiceArea(Request request) throws JSONException {
		JSONArray districts = reference.getJSONObject("service_areas").optJSONArray(request.args.optString("city_id"));
		if (districts == null) {
			return error("该城市暂未开通服务");
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < districts.length(); i++) {
			JSONObject district = districts.getJSONObject(i);
			JSONArray streets = new JSONArray();
			for (int k = 0; k < district.getJSONArray("streets").length(); k++) {
				JSONObject street = district.getJSONArray("streets").getJSONObject(k);
				streets.put(new JSONObject().put("id", street.getInt("id")).put("type", 2).put("name", street.getString("name"))
						.put("parent_id", district.getInt("id")));
			}
			data.put(new JSONObject().put("id", district.getInt("id")).put("type", 1).put("name", district.getString("name"))
					.put("parent_id", request.args.optInt("city_id")).put("street", streets));
		}
		return ok(data);
	}

	/** Keeps the uploaded image and answers with the URL this server serves it under. */
	private JSONObject uploadImages(Request request) throws JSONException {
		byte[] image = request.files.get("image");
		if (image == null || image.length == 0) {
			return error("没有图片");
		}
		String name = (images.size() + 1) + ".jpg";
		images.put(name, image);
		return ok(baseUrl() + "/images/" + name);
	}

	/** The main category: its sub-categories become the user's, none opened yet; a new worker becomes a freelancer. */
	private JSONObject chooseBigCategory(Request request) throws JSONException {
		User user = user(request.args);
		JSONObject category = find(categories, request.args.optInt("big_category_id"));
		if (user == null || user.profile == null) {
			return error("请先填写个人资料");
		}
		if (category == null) {
			return error("类目不存在");
		}
		JSONArray little = new JSONArray();
		JSONArray children = category.getJSONArray("children");
		for (int i = 0; i < children.length(); i++) {
			little.put(new JSONObject().put("lives_category_id", children.getJSONObject(i).getInt("id"))
					.put("category_name", children.getJSONObject(i).getString("name")).put("status", -1).put("status_name", "未开通"));
		}
		user.profile.put("big_category_id", category.getInt("id")).put("big_category_name", category.getString("name"));
		user.profile.put("little_category", little);
		if (user.profile.getInt("user_type") == -1) {
			user.profile.put("user_type", 1);
		}
		return ok("");
	}

	private JSONObject getCateFormfield(Request request) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = find(categories.getJSONObject(i).getJSONArray("children"), request.args.optInt("category_id"));
			if (category != null) {
				return ok(serviceForm(category));
			}
		}
		return error("类目不存在");
	}

	/**
	 * Keeps the worker's prices, skills, description and vehicle for a sub-category of his main
	 * category; a sub-category not yet open opens. The profile counts the priced items.
	 */
	private JSONObject setServiceCate120(Request request) throws JSONException {
		JSONObject args = request.args;
		User user = user(args);
		JSONObject category = myCategory(user, args.optInt("category_id"));
		if (category == null) {
			return error("请先选择服务类目");
		}
		JSONArray items = new JSONArray();
		for (int i = 0; args.has("service_items") && i < args.getJSONArray("service_items").length(); i++) {
			JSONObject item = args.getJSONArray("service_items").getJSONObject(i);
			items.put(new JSONObject().put("service_item_id", item.getInt("service_item_id"))
					.put("service_price", String.valueOf(item.get("price"))).put("unit_id", item.optInt("unit_id")));
		}
		JSONArray tags = new JSONArray();
		for (int i = 0; args.has("special_ids") && i < args.getJSONArray("special_ids").length(); i++) {
			tags.put(new JSONObject().put("tag_id", args.getJSONArray("special_ids").getInt(i)));
		}
		JSONObject detail = new JSONObject().put("description", args.optString("description")).put("service_items", items)
				.put("tags", tags);
		if (args.has("vehicle_line_id")) {
			detail.put("vehicle_make_id", args.getInt("vehicle_make_id")).put("vehicle_make", args.getString("vehicle_make_name"));
			detail.put("vehicle_line_id", args.getInt("vehicle_line_id")).put("vehicle_line", args.getString("vehicle_line_name"))
					.put("full_vehicle_name", args.getString("vehicle_make_name") + "-" + args.getString("vehicle_line_name"));
		}
		services.put(user.loginId + "/" + category.getInt("lives_category_id"), detail);
		if (category.getInt("status") != 1) {
			category.put("status", 5).put("status_name", "营业中");
		}
		int priced = 0;
		JSONArray mine = user.profile.getJSONArray("little_category");
		for (int i = 0; i < mine.length(); i++) {
			JSONObject saved = services.get(user.loginId + "/" + mine.getJSONObject(i).getInt("lives_category_id"));
			priced += saved == null ? 0 : saved.getJSONArray("service_items").length();
		}
		user.profile.put("service_item_price_num", priced);
		return ok("");
	}

	/** What the worker saved for the sub-category; nothing yet gives empty lists. */
	private JSONObject getServiceDetail(Request request) throws JSONException {
		User user = user(request.args);
		if (user == null) {
			return error("用户不存在");
		}
		JSONObject detail = services.get(user.loginId + "/" + request.args.optInt("category_id"));
		return ok(detail != null ? detail
				: new JSONObject().put("tags", new JSONArray()).put("service_items", new JSONArray()));
	}

	/** Type 1 opens an opened sub-category of the worker's (status 5), type 0 pauses it (status 1). */
	private JSONObject changeServiceStatus(Request request) throws JSONException {
		User user = user(request.args);
		JSONObject category = myCategory(user, request.args.optInt("category_id"));
		if (category == null || (category.getInt("status") != 1 && category.getInt("status") != 5)) {
			return error("该服务尚未开通");
		}
		if (request.args.optInt("type") == 1) {
			category.put("status", 5).put("status_name", "营业中");
		} else {
			category.put("status", 1).put("status_name", "已暂停");
		}
		return ok("");
	}

	/** The sub-category of the user's main category with the id, or null. */
	private static JSONObject myCategory(User user, int categoryId) throws JSONException {
		JSONArray mine = user == null || user.profile == null ? null : user.profile.optJSONArray("little_category");
		for (int i = 0; mine != null && i < mine.length(); i++) {
			if (mine.getJSONObject(i).getInt("lives_category_id") == categoryId) {
				return mine.getJSONObject(i);
			}
		}
		return null;
	}

	/** Serves an uploaded image; a size the client adds to the name ("_110-110") is ignored. */
	private void serveImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length()).replaceAll("_\\d+-\\d+(\\.|$)", "$1");
		byte[] image;
		synchronized (this) {
			image = images.get(name);
		}
		if (image == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
		}
		exchange.close();
	}

	/** The entry with the given "id" (or "city_id"), or null. */
	private static JSONObject find(JSONArray entries, int id) throws JSONException {
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (entry.optInt("id", entry.optInt("city_id")) == id) {
				return entry;
			}
		}
		return null;
	}

	private String referenceName(String list, int id) throws JSONException {
		JSONObject entry = find(reference.getJSONArray(list), id);
		return entry == null ? "" : entry.getString("name");
	}

	/** The pictures of the user, or of one of his employees, in the order they were added, a page at a time. */
	private JSONObject getImageList(Request request) throws JSONException {
		User user = user(request.args);
		if (user == null) {
			return error("用户不存在");
		}
		return ok(page(pictures(user, request.args.optInt("employee_id")), request.args));
	}

	/** Adds the uploaded pictures; the user's own count shows in his profile as image_num. */
	private JSONObject setServiceImage(Request request) throws JSONException {
		User user = user(request.args);
		JSONArray added = request.args.optJSONArray("images");
		if (user == null || added == null) {
			return error("参数错误");
		}
		List<JSONObject> list = pictures(user, request.args.optInt("employee_id"));
		for (int i = 0; i < added.length(); i++) {
			String url = added.getJSONObject(i).optString("image_url");
			if (url.length() == 0) {
				return error("没有图片");
			}
			list.add(new JSONObject().put("id", nextPictureId++).put("image_url", url)
					.put("description", added.getJSONObject(i).optString("description")));
		}
		countPictures(user);
		return ok("");
	}

	private JSONObject updateServiceImage(Request request) throws JSONException {
		JSONObject picture = findPicture(request.args.optString("user_id"), request.args.optInt("image_id"));
		if (picture == null) {
			return error("图片不存在");
		}
		picture.put("description", request.args.optString("description"));
		return ok("");
	}

	private JSONObject deleteServiceImage(Request request) throws JSONException {
		User user = user(request.args);
		JSONObject picture = findPicture(request.args.optString("user_id"), request.args.optInt("delete_image_id"));
		if (picture == null) {
			return error("图片不存在");
		}
		for (List<JSONObject> list : pictures.values()) {
			list.remove(picture);
		}
		countPictures(user);
		return ok("");
	}

	private List<JSONObject> pictures(User user, int employeeId) {
		String owner = user.loginId + "/" + employeeId;
		if (!pictures.containsKey(owner)) {
			pictures.put(owner, new ArrayList<JSONObject>());
		}
		return pictures.get(owner);
	}

	/** The picture with that id among those of the user and his employees, or null. */
	private JSONObject findPicture(String userId, int id) {
		for (Map.Entry<String, List<JSONObject>> owner : pictures.entrySet()) {
			for (JSONObject picture : owner.getValue()) {
				if (owner.getKey().startsWith(userId + "/") && picture.optInt("id") == id) {
					return picture;
				}
			}
		}
		return null;
	}

	private void countPictures(User user) throws JSONException {
		if (user.profile != null) {
			user.profile.put("image_num", pictures(user, 0).size());
		}
	}

	/** The person's fields of a profile (the user's own or an employee's) as the client sent them. */
	private void putPerson(JSONObject profile, JSONObject args) throws JSONException {
		String birthday = args.optString("birthday");
		profile.put("name", args.optString("name"));
		profile.put("brithday", birthday);
		profile.put("age", Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.split("-")[0]));
		profile.put("sex_name", args.optInt("sex") == 1 ? "男" : "女");
		profile.put("married", args.optInt("is_married") == 1 ? "已婚" : "未婚");
		profile.put("native_name", referenceName("natives", args.optInt("native_id")));
		profile.put("academic", referenceName("academics", args.optInt("academic_id")));
		profile.put("work_service_year", args.optInt("work_service_year"));
		profile.put("work_service_year_name", referenceName("work_years", args.optInt("work_service_year")));
		JSONObject base = profile.optJSONObject("base_profile");
		base = base == null ? new JSONObject() : base;
		for (String key : new String[] { "phone", "is_married", "academic_id", "native_id", "sex", "address" }) {
			base.put(key, args.opt(key));
		}
		if (args.has("avatar_photo")) {
			base.put("avatar_photo", args.getString("avatar_photo"));
			profile.put("avatar_photo", args.getString("avatar_photo"));
		}
		if (args.has("id_cards")) {
			base.put("id_cards", args.getString("id_cards"));
			profile.put("audit_status", 5);
		}
		profile.put("base_profile", base);
	}

	/** City, map point and service area (district and street) of a profile; false if the city or district is unknown. */
	private boolean putPlace(JSONObject profile, JSONObject args) throws JSONException {
		JSONObject district = find(reference.getJSONObject("service_areas").optJSONArray(args.optString("city_id")),
				args.optInt("district_id"));
		JSONObject city = find(cities, args.optInt("city_id"));
		if (city == null || district == null) {
			return false;
		}
		JSONObject street = find(district.getJSONArray("streets"), args.optInt("street_id"));
		String streetName = street == null ? "" : street.getString("name");
		profile.put("city_id", city.getInt("city_id"));
		profile.put("city_name", city.getString("name"));
		profile.put("latlng", args.optString("latlng"));
		profile.put("service_area", new JSONObject().put("district_id", district.getInt("id"))
				.put("district_name", district.getString("name")).put("street_id", street == null ? 0 : street.getInt("id"))
				.put("street_name", streetName).put("whole_name", (district.getString("name") + " " + streetName).trim()));
		return true;
	}

	/** Opens or edits the user's shop: he becomes a shop (user type 2), and a new licence photo waits for review (5). */
	private JSONObject setStoreInfo(Request request) throws JSONException {
		JSONObject args = request.args;
		User user = user(args);
		if (user == null || user.profile == null || !user.profile.has("big_category_id")) {
			return error("请先选择服务类目");
		}
		String name = args.optString("store_name");
		if (name.length() < 4 || name.length() > 20) {
			return error("店铺名称应在4~20字之间");
		}
		if (!putPlace(user.profile, args)) {
			return error("请选择城市和服务范围");
		}
		user.profile.put("user_type", 2).put("store_name", name).put("store_description", args.optString("store_description"));
		user.profile.getJSONObject("base_profile").put("address", args.optString("store_address"));
		if (args.has("store_images")) {
			user.profile.put("store_image", args.getString("store_images")).put("store_image_url", args.getString("store_images"));
		}
		if (args.has("business_license")) {
			user.profile.put("business_license", args.getString("business_license")).put("business_license_audit", 5);
		}
		return ok("");
	}

	/** The service forms of the main category's sub-categories. */
	private JSONObject storeServiceForms(Request request) throws JSONException {
		JSONObject category = find(categories, request.args.optInt("big_category_id"));
		JSONArray data = new JSONArray();
		for (int i = 0; category != null && i < category.getJSONArray("children").length(); i++) {
			data.put(serviceForm(category.getJSONArray("children").getJSONObject(i)));
		}
		return ok(data);
	}

	/** A sub-category's form: its entry in the data file's service_forms, with its id and name. */
	private JSONObject serviceForm(JSONObject category) throws JSONException {
		JSONObject data = reference.getJSONObject("service_forms").optJSONObject(String.valueOf(category.getInt("id")));
		JSONObject form = data == null ? new JSONObject() : new JSONObject(data.toString());
		return form.put("category_id", category.getInt("id")).put("category_name", category.getString("name"));
	}

	/**
	 * The shop's priced service items (employee_id 0), or the items of the shop's that one of its
	 * employees offers, by sub-category of the shop's main category.
	 */
	private JSONObject setStoreServiceCategory(Request request) throws JSONException {
		User shop = user(request.args);
		if (shop == null || shop.profile == null || shop.profile.optInt("user_type") != 2) {
			return error("请先开通店铺");
		}
		int employeeId = request.args.optInt("employee_id");
		JSONObject target = employeeId == 0 ? shop.profile : employee(shop, employeeId);
		if (target == null) {
			return error("员工不存在");
		}
		Map<Integer, JSONObject> shopItems = new HashMap<Integer, JSONObject>();
		JSONArray shopCategories = shop.profile.optJSONArray("service_categorys");
		for (int i = 0; shopCategories != null && i < shopCategories.length(); i++) {
			JSONArray items = shopCategories.getJSONObject(i).getJSONArray("service_items");
			for (int k = 0; k < items.length(); k++) {
				shopItems.put(items.getJSONObject(k).getInt("service_item_id"), items.getJSONObject(k));
			}
		}
		JSONObject main = find(categories, shop.profile.optInt("big_category_id"));
		JSONArray chosen = request.args.optJSONArray("categorys");
		JSONArray services = new JSONArray();
		int count = 0;
		for (int i = 0; main != null && chosen != null && i < chosen.length(); i++) {
			JSONObject category = find(main.getJSONArray("children"), chosen.getJSONObject(i).optInt("category_id"));
			if (category == null) {
				return error("类目不存在");
			}
			JSONArray form = serviceForm(category).optJSONArray("service_items");
			JSONArray sent = chosen.getJSONObject(i).getJSONArray("service_items");
			JSONArray items = new JSONArray();
			for (int k = 0; k < sent.length(); k++) {
				int itemId = sent.getJSONObject(k).optInt("service_item_id");
				JSONObject item = employeeId == 0 ? find(form, itemId) : shopItems.get(itemId);
				if (item == null) {
					return error(employeeId == 0 ? "服务项目不存在" : "请先开通店铺的服务项目");
				}
				items.put(employeeId != 0 ? new JSONObject(item.toString()) : new JSONObject().put("service_item_id", itemId)
						.put("unit_id", item.getJSONObject("unit").getInt("id")).put("service_price", sent.getJSONObject(k).optInt("price")));
				count++;
			}
			services.put(new JSONObject().put("lives_category_id", category.getInt("id"))
					.put("category_name", category.getString("name")).put("service_items", items));
		}
		target.put("service_categorys", services).put("service_item_price_num", count);
		return ok("");
	}

	/** Creates an employee of the shop (no employee_id) or updates one; a phone other than the shop's needs the code sent to it. */
	private JSONObject setEmployeeInfo(JSONObject args) throws JSONException {
		User shop = user(args);
		if (shop == null || shop.profile == null || shop.profile.optInt("user_type") != 2) {
			return error("请先开通店铺");
		}
		JSONObject employee = args.has("employee_id") ? employee(shop, args.optInt("employee_id")) : new JSONObject();
		if (employee == null) {
			return error("员工不存在");
		}
		String phone = args.optString("phone");
		JSONObject base = employee.optJSONObject("base_profile");
		if (!phone.equals(shop.phone) && !phone.equals(base == null ? null : base.optString("phone"))) {
			if (!args.optString("code").equals(smsCodes.get(phone))) {
				return error("验证码错误");
			}
			smsCodes.remove(phone);
		}
		putPerson(employee, args);
		employee.put("description", args.optString("description"));
		if (!args.has("employee_id")) {
			employee.put("user_type", 3).put("employee_id", String.valueOf(nextEmployeeId)).put("service_area", new JSONObject());
			employees.put(nextEmployeeId, employee);
			employers.put(nextEmployeeId++, shop.loginId);
			shop.profile.put("employee_num", shop.profile.optInt("employee_num") + 1);
		}
		return ok("");
	}

	/** The shop's owner (employee_id "0", is_boss 1), then its employees, page by page, with their comment counts. */
	private JSONObject employeeList(Request request) throws JSONException {
		User shop = user(request.args);
		if (shop == null || shop.profile == null) {
			return error("用户不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		rows.add(employeeRow(shop, 0, shop.profile).put("is_boss", 1));
		for (Map.Entry<Integer, JSONObject> employee : employees.entrySet()) {
			if (employers.get(employee.getKey()) == shop.loginId) {
				rows.add(employeeRow(shop, employee.getKey(), employee.getValue()).put("is_boss", 0));
			}
		}
		return ok(page(rows, request.args));
	}

	private JSONObject employeeRow(User shop, int employeeId, JSONObject profile) throws JSONException {
		JSONObject row = new JSONObject().put("employee_id", String.valueOf(employeeId)).put("name", profile.optString("name"))
				.put("age", profile.optInt("age")).put("sex_name", profile.optString("sex_name"))
				.put("avatar_url", profile.optString("avatar_photo")).put("service_num", 0);
		return commentCounts(row, shop.loginId, employeeId);
	}

	/** One employee's profile; employee_id "0" is the shop's owner, user type 2. */
	private JSONObject employeeInfo(Request request) throws JSONException {
		User shop = user(request.args);
		int employeeId = request.args.optInt("employee_id", -1);
		JSONObject profile = shop == null || employeeId != 0 ? employee(shop, employeeId) : shop.profile;
		if (profile == null) {
			return error("员工不存在");
		}
		JSONObject data = new JSONObject(profile.toString()).put("employee_id", String.valueOf(employeeId));
		return ok(commentCounts(data, shop.loginId, employeeId));
	}

	private JSONObject deleteEmployee(Request request) throws JSONException {
		User shop = user(request.args);
		int employeeId = request.args.optInt("employee_id", -1);
		if (employee(shop, employeeId) == null) {
			return error("员工不存在");
		}
		employees.remove(employeeId);
		employers.remove(employeeId);
		shop.profile.put("employee_num", shop.profile.getInt("employee_num") - 1);
		return ok("");
	}

	/** The shop's employee with the id, or null. */
	private JSONObject employee(User shop, int employeeId) {
		Integer employer = employers.get(employeeId);
		return shop != null && employer != null && employer == shop.loginId ? employees.get(employeeId) : null;
	}

	/** Puts the counts of the customers' comments on the user's employee (0: the user himself, a shop's owner or a freelancer). */
	private JSONObject commentCounts(JSONObject target, int loginId, int employeeId) throws JSONException {
		int[] counts = new int[4];
		for (JSONObject comment : commentsOn(String.valueOf(loginId), String.valueOf(employeeId))) {
			counts[0]++;
			counts[comment.getInt("comment_type")]++;
		}
		return target.put("total_comment_num", counts[0]).put("good_comment_num", counts[1])
				.put("middle_comment_num", counts[2]).put("bad_comment_num", counts[3]);
	}

	private User createUser(String phone, int loginId) {
		User user = new User();
		user.loginId = loginId;
		user.phone = phone;
		usersByLoginId.put(String.valueOf(loginId), user);
		usersByPhone.put(phone, user);
		nextLoginId = Math.max(nextLoginId, loginId + 1);
		return user;
	}

	/** The user whom the request's user_id names, or null. */
	private User user(JSONObject args) {
		return usersByLoginId.get(args.optString("user_id"));
	}

	private JSONObject loginReply(User user, Headers replyHeaders) throws JSONException {
		replyHeaders.set("SessionId", user.sessionId);
		replyHeaders.set("Token", user.token);
		return userFields(user).put("status", 0).put("wapSessionId", user.sessionId);
	}

	private static JSONObject userFields(User user) throws JSONException {
		JSONObject fields = new JSONObject();
		fields.put("LoginId", String.valueOf(user.loginId));
		fields.put("LoginName", user.phone);
		fields.put("IsPhone", user.phone);
		return fields;
	}

	private String newSecret() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format(Locale.US, "%02x", b));
		}
		return hex.toString();
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("status", 0).put("errMessage", "").put("errDetail", "").put("data", data);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", 1).put("errMessage", message);
	}

	/** Great-circle distance in kilometres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static int compareVersions(String left, String right) {
		String[] a = String.valueOf(left).trim().split("\\.");
		String[] b = right.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int difference = versionPart(a, i) - versionPart(b, i);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		Matcher digits = Pattern.compile("^\\d+").matcher(parts[index]);
		return digits.find() ? Integer.parseInt(digits.group()) : 0;
	}

	/**
	 * Decodes the request: query string, then the body as raw jsonArgs (JSON not URL-encoded),
	 * URL-encoded jsonArgs, a plain form or multipart. The only call without an interface header,
	 * GET .../users/GetUserInfo/<loginId>?session_id=..., is named by its path.
	 */
	private static Request decode(HttpExchange exchange) throws IOException, JSONException {
		Request request = new Request();
		request.headers = exchange.getRequestHeaders();
		request.path = exchange.getRequestURI().getRawPath();
		request.name = request.headers.getFirst("interface");
		if (request.name == null) {
			request.name = request.path.contains(USER_INFO_PATH) ? "GetUserInfo" : "";
		}
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			readForm(query, request.args);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = String.valueOf(request.headers.getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data")) {
			readMultipart(body, contentType, request);
			return request;
		}
		String text = new String(body, UTF_8);
		if (text.startsWith("jsonArgs=")) {
			String json = text.substring("jsonArgs=".length());
			JSONObject args = new JSONObject(json.startsWith("{") ? json : URLDecoder.decode(json, "UTF-8"));
			Iterator<String> keys = args.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				request.args.put(key, args.get(key));
			}
		} else if (text.length() > 0) {
			readForm(text, request.args);
		}
		return request;
	}

	private static void readForm(String form, JSONObject args) throws JSONException {
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				args.put(decodeText(pair.substring(0, equals)), decodeText(pair.substring(equals + 1)));
			}
		}
	}

	/** Plain form values are mostly sent unencoded, so text that does not decode is kept as it is. */
	private static String decodeText(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private static void readMultipart(byte[] body, String contentType, Request request) throws JSONException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
		String text = new String(body, ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String partHeaders = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = partAttribute(partHeaders, "name");
			byte[] bytes = content.getBytes(ISO_8859_1);
			if (partAttribute(partHeaders, "filename") != null) {
				request.files.put(name, bytes);
			} else {
				request.args.put(name, new String(bytes, UTF_8));
			}
		}
	}

	private static String partAttribute(String partHeaders, String key) {
		Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(partHeaders);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
