/*
 * Stand-in for the app's account server (a sign-in service, not rebuilt), JDK only:
 *   java stubs/server/AccountServer.java [port, 8765] [accounts file, stubs/server/accounts.txt]
 * The accounts file has a line per account: user, password, e-mail; registrations add to the accounts
 * in memory. Each request is a GET with its fields in the query; each reply is a JSON array whose
 * element 0 is the result code. Opening /authorize?user=U grants U a new random token pair.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
	static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/accounts.txt"))) {
			String[] account = line.trim().split("\\s+");
			if (account.length == 3)
				accounts.put(account[0], account);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8765), 0);
		server.createContext("/", AccountServer::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		String user = query.getOrDefault("user", "");
		String reply;
		switch (exchange.getRequestURI().getPath()) {
		case "/login":
			String[] account = accounts.get(user);
			reply = result(account != null && account[1].equals(query.get("password")) ? "LOGIN_OK" : "LOGIN_FAIL");
			break;
		case "/register":
			reply = result(register(user, query.getOrDefault("password", ""), query.get("verify"), query.getOrDefault("email", "")));
			break;
		case "/oauth_token":
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/authorize?user=" + user;
			reply = "[\"AUTHAUTH_TOKEN_OK\",{\"URL\":\"" + url + "\"}]";
			break;
		case "/authorize":
			tokens.put(user, new String[] { token(), token() });
			reply = "<html><body>Authorized</body></html>";
			break;
		case "/access_token":
			String[] pair = tokens.get(user);
			reply = pair == null ? result("RECEIVE_ACCESSTOKEN_FAIL_ACCESSTOKEN_NULL")
					: "[\"RECEIVE_ACCESSTOKEN_OK\",{\"TokenKey\":\"" + pair[0] + "\"},{\"TokenSecret\":\"" + pair[1] + "\"}]";
			break;
		default:
			reply = result("UNKNOWN_REQUEST");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized String register(String user, String password, String verify, String email) {
		if (!user.matches("[A-Za-z0-9]{3,16}"))
			return "REGIST_FAIL_USERNAME_WRONGFORMAT";
		if (!password.matches("[A-Za-z0-9]{3,16}") || !password.equals(verify))
			return "REGIST_FAIL_PASSWORD_WRONGFORMAT";
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "REGIST_FAIL_EMAIL_WRONGFORMAT";
		if (accounts.containsKey(user))
			return "REGIST_FAIL_USER_EXIST";
		for (String[] account : accounts.values())
			if (account[2].equalsIgnoreCase(email))
				return "REGIST_FAIL_EMAIL_EXIST";
		accounts.put(user, new String[] { user, password, email });
		return "REGIST_OK";
	}

	static String result(String code) {
		return "[\"" + code + "\"]";
	}

	static String token() {
		return String.format("%016x", random.nextLong());
	}
}
