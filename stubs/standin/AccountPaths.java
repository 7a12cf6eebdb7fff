/*
 * Part of the stand-in server (see StandInServer): the app's account service under /account/.
 * Accounts are kept in memory: a new email registers, a wrong password is refused, and every
 * successful call answers the account with its session token, user id and digital id.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class AccountPaths extends Paths {

	private static class Account {
		String userId;
		String sessionToken;
		String digitalId;
		String email;
		String password;
		String username;
		String name;
		String facebookId;
		String twitterId;
	}

	private final List<Account> accounts = new ArrayList<Account>();

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!"POST".equals(method)) {
			return null;
		}
		switch (path) {
		case "/account/login": {
			Account account = byEmail(params.get("email"));
			if (account == null || account.password == null) {
				throw new Refused(401, "No account has this email.");
			}
			if (!account.password.equals(params.get("password"))) {
				throw new Refused(401, "Wrong password.");
			}
			return signIn(account);
		}
		case "/account/register": {
			String email = params.getOrDefault("email", "").trim();
			String password = params.getOrDefault("password", "");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Refused(400, "Please enter a valid email.");
			}
			if (password.isEmpty()) {
				throw new Refused(400, "Please enter a password.");
			}
			if (byEmail(email) != null) {
				throw new Refused(409, "This email is already registered.");
			}
			Account account = create(email, params.get("username"), params.get("name"));
			account.password = password;
			return signIn(account);
		}
		case "/account/social_login": {
			String socialId = params.get("social_user_id");
			if (socialId == null || socialId.isEmpty()) {
				throw new Refused(400, "No Facebook account was given.");
			}
			Account account = null;
			for (Account a : accounts) {
				if (socialId.equals(a.facebookId)) {
					account = a;
				}
			}
			if (account == null) {
				account = byEmail(params.get("email"));
			}
			if (account == null) {
				account = create(params.get("email"), params.get("username"), params.get("name"));
			}
			account.facebookId = socialId;
			return signIn(account);
		}
		case "/account/link_fb":
		case "/account/link_tw": {
			Account account = null;
			for (Account a : accounts) {
				if (a.userId.equals(params.get("user_id")) && a.sessionToken != null
						&& a.sessionToken.equals(params.get("session_token"))) {
					account = a;
				}
			}
			if (account == null) {
				throw new Refused(401, "Please log in again.");
			}
			if (path.endsWith("fb")) {
				account.facebookId = params.get("social_user_id");
			} else {
				account.twitterId = params.get("social_user_id");
			}
			return describe(account);
		}
		default:
			return null;
		}
	}

	private Account byEmail(String email) {
		for (Account a : accounts) {
			if (email != null && !email.trim().isEmpty() && email.trim().equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	private Account create(String email, String username, String name) {
		Account account = new Account();
		int number = accounts.size() + 1;
		account.userId = String.valueOf(number);
		account.digitalId = String.format("WF-%08d", number);
		account.email = email == null ? "" : email.trim();
		String local = account.email.contains("@") ? account.email.substring(0, account.email.indexOf('@')) : account.email;
		account.username = username == null || username.isEmpty() ? local : username;
		account.name = name == null || name.isEmpty() ? account.username : name;
		accounts.add(account);
		return account;
	}

	/** A new session for the account. */
	private JSONObject signIn(Account account) throws Exception {
		account.sessionToken = UUID.randomUUID().toString();
		return describe(account);
	}

	private JSONObject describe(Account account) throws Exception {
		JSONObject json = new JSONObject();
		json.put("user_id", account.userId);
		json.put("session_token", account.sessionToken);
		json.put("digital_id", account.digitalId);
		json.put("email", account.email);
		json.put("username", account.username);
		json.put("name", account.name);
		json.put("avatar", "");
		json.put("facebook_id", account.facebookId == null ? "" : account.facebookId);
		json.put("twitter_id", account.twitterId == null ? "" : account.twitterId);
		return json;
	}
}
