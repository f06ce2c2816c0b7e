/*
 * A stand-in for the game center's server, kept in memory on the JDK's HTTP server.
 * It serves the five requests from the form fields "api" and "param" (JSON), answering
 * {"code":0,"msg":..,"data":{..}} with the data fields each request's handleResponse reads,
 * from what it stored (users by id and by device, nicknames, best score per app, head icons);
 * code 1 for what it can't serve. Beside the request URL it serves the game list ("games")
 * and the games' icons (tiny PNGs drawn in memory).
 * Run on its own (port 8080, or -Dgamecenter.port=N; point gamecenter.url at the URL it prints):
 *   mvn -q test-compile exec:java -Dexec.mainClass=server.GameCenterServer -Dexec.classpathScope=test
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class GameCenterServer {
	private static final String[][] GAMES = { { "Chess", "Example Games", "market://details?id=com.example.chess" },
			{ "Sudoku", "Example Puzzles", "market://details?id=com.example.sudoku" } };
	private static final Color[] ICON_COLORS = { Color.RED, Color.BLUE };

	private final HttpServer http;
	/** The URL requests go to: set gamecenter.url to it. */
	public final String url;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> devices = new HashMap<String, User>();
	private final long featureTime = System.currentTimeMillis();
	private long allTime = featureTime;

	private static final class User {
		String id, nickname;
		Long iconTime;
		byte[] icon;
		final Map<String, Long> best = new HashMap<String, Long>();
	}

	private GameCenterServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
		url = "http://localhost:" + http.getAddress().getPort() + "/dm/HelloClient";
	}

	/** Starts a server on the port (0: a free one). */
	public static GameCenterServer start(int port) throws IOException {
		return new GameCenterServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("gamecenter.url=" + start(Integer.getInteger("gamecenter.port", 8080)).url);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		if (path.endsWith("/games")) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < GAMES.length; i++) {
				JSONObject game = new JSONObject();
				game.put("gamename", GAMES[i][0]);
				game.put("companyname", GAMES[i][1]);
				game.put("marketuri", GAMES[i][2]);
				game.put("iconuri", "http://" + ex.getRequestHeaders().getFirst("Host") + "/dm/icons/" + i + ".png");
				list.add(game);
			}
			body = list.toJSONString().getBytes(StandardCharsets.UTF_8);
		} else if (path.matches(".*/icons/[0-9]+\\.png")) {
			int i = Integer.parseInt(path.replaceAll(".*/icons/|\\.png", "")) % ICON_COLORS.length;
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 16; x++)
					image.setRGB(x, y, ICON_COLORS[i].getRGB());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
			type = "image/png";
		} else {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			JSONObject answer = new JSONObject();
			JSONObject data = null;
			try {
				data = serve(form.get("api"), (JSONObject) JSONValue.parse(form.get("param")));
			} catch (RuntimeException e) {
				// bad parameters: not served
			}
			answer.put("code", data == null ? 1L : 0L);
			answer.put("msg", data == null ? "not served" : "ok");
			answer.put("data", data == null ? new JSONObject() : data);
			body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The data of an answer, or null when the request can't be served. */
	private JSONObject serve(String api, JSONObject param) {
		User user = user(param);
		if (user == null || api == null)
			return null;
		JSONObject data = new JSONObject();
		switch (api) {
		case "queryid":
		case "submitscore":
			if (api.equals("submitscore")) {
				String app = (String) param.get("app-id");
				long score = ((Number) param.get("submit-score")).longValue();
				Long best = user.best.get(app);
				if (best == null || score > best)
					user.best.put(app, score);
				data.put("score", String.valueOf(user.best.get(app)));
				allTime = System.currentTimeMillis();
			}
			data.put("user-id", user.id);
			if (user.nickname != null)
				data.put("user-nickname", user.nickname);
			if (user.iconTime != null)
				data.put("user-headicon-timestamp", user.iconTime);
			break;
		case "queryscore":
			Long best = user.best.get((String) param.get("app-id"));
			if (best == null)
				return null;
			data.put("score", String.valueOf(best));
			break;
		case "changeusername":
			String name = (String) param.get("user-name");
			if (name == null || name.isEmpty())
				return null;
			user.nickname = name;
			data.put("user-nickname", name);
			allTime = System.currentTimeMillis();
			break;
		case "changeuserheadicon":
			user.icon = Base64.getDecoder().decode((String) param.get("user-headicon"));
			user.iconTime = allTime = System.currentTimeMillis();
			data.put("user-headicon-timestamp", user.iconTime);
			break;
		default:
			return null;
		}
		data.put("feature-timestamp", featureTime);
		data.put("all-timestamp", allTime);
		return data;
	}

	/** The user the parameters name by id, else by device (a new one on first sight); null for an unknown id. */
	private User user(JSONObject param) {
		String id = (String) param.get("user-id");
		if (id != null)
			return users.get(id);
		String device = (String) param.get("mac-address");
		if (device == null)
			return null;
		User user = devices.get(device);
		if (user == null) {
			user = new User();
			user.id = String.valueOf(users.size() + 1);
			users.put(user.id, user);
			devices.put(device, user);
		}
		return user;
	}
}
