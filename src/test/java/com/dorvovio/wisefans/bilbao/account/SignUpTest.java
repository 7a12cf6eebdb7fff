/*
 * Drives the sign-up screen the way a user would. Screen tests start home, open fan cheering while
 * signed out, which starts SignUpActivity, fill in email and password and tap a button. They
 * follow the activity chain by hand with startNext and returnResult, then check the account proxy
 * and the menu's username. register and run call WFAccountProxy directly, turning its listener
 * into a blocking call, so accounts are set up without the screens.
 */
package com.dorvovio.wisefans.bilbao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovio.sharing.facebook.FacebookSessionStore;
import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.DigitalIDCreationNotificationActivity;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.SignUpActivity;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.task.AccountListener;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.view.fanscheering.FansCheeringFragmentHolder;

/** Sign up and log in from fan cheering, on the stand-in's account service. */
public class SignUpTest extends AppTestCase {

	@Test
	public void registerShowsDigitalIdThenFanCheeringAndTheMenuShowTheUser() {
		HomeActivity home = startHome();
		SignUpActivity signUp = openSignUp(home);
		submit(signUp, "miren@fans.example", "secret", R.id.btn_register);
		// Successful registration is seen only as the next activity the sign-up screen starts.
		idleUntil("the digital id notice", () -> shadowOf(signUp).peekNextStartedActivity() != null);

		DigitalIDCreationNotificationActivity notice = startNext(DigitalIDCreationNotificationActivity.class);
		assertEquals("Digital ID issued to miren@fans.example",
				((TextView) notice.findViewById(R.id.tv_issuer)).getText().toString());
		assertEquals("WF-00000001", WFAccountProxy.getInstance().getDigitalID());
		// Continue finishes the notice; its result goes back to sign-up, whose own result then
		// goes to home, which then shows fan cheering.
		notice.findViewById(R.id.btn_continue).performClick();
		returnResult(notice, signUp);
		returnResult(signUp, home);

		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FansCheeringFragmentHolder);
		// The menu shows the part of the email before the @.
		assertEquals("miren", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
	}

	@Test
	public void logInAgainAfterLogout() {
		register("jon@fans.example", "secret");
		// Logging out before home starts makes the menu show the login label instead of a name.
		WFAccountProxy.getInstance().logout();
		HomeActivity home = startHome();
		assertEquals(home.getString(R.string.login), ((TextView) home.findViewById(R.id.txt_username)).getText().toString());

		SignUpActivity signUp = openSignUp(home);
		submit(signUp, "jon@fans.example", "secret", R.id.btn_login);
		returnResult(signUp, home);
		assertEquals("jon@fans.example", WFAccountProxy.getInstance().getCurrentUser().email);
		assertEquals("jon", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FansCheeringFragmentHolder);
	}

	@Test
	public void refusalsShowTheServersMessageAndKeepTheUserSignedOut() {
		register("ane@fans.example", "secret");
		WFAccountProxy.getInstance().logout();
		HomeActivity home = startHome();
		SignUpActivity signUp = openSignUp(home);

		// Each refusal keeps the screen open, so the same SignUpActivity takes all three attempts;
		// each wait looks for that attempt's message in the latest toast.
		submit(signUp, "ane@fans.example", "wrong", R.id.btn_login);
		idleUntil("the refusal", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
		submit(signUp, "ane@fans.example", "other", R.id.btn_register);
		idleUntil("the refusal", () -> "This email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
		submit(signUp, "nobody@fans.example", "secret", R.id.btn_login);
		idleUntil("the refusal", () -> "No account has this email.".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(signUp.isFinishing());
		assertFalse(WFAccountProxy.getInstance().isLoggedIn());
	}

	@Test
	public void facebookLoginSignsInWithTheFacebookAccount() {
		HomeActivity home = startHome();
		SignUpActivity signUp = openSignUp(home);
		signUp.findViewById(R.id.btn_login_facebook).performClick();
		// The Facebook button signs in and closes the sign-up screen with RESULT_OK, without any
		// form input.
		idleUntil("the sign-up screen to close", signUp::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		WFUser user = WFAccountProxy.getInstance().getCurrentUser();
		assertEquals("Ane Etxeberria", user.name);
		assertEquals("ane@fans.example", user.email);
		// The stored Facebook username is read apart from the account, hence its own wait.
		idleUntil("the Facebook name", () -> "Ane Etxeberria".equals(FacebookSessionStore.getUsername(signUp)));

		// the stand-in keeps the Facebook account with the account it signed in
		String userId = user.userId;
		WFAccountProxy.getInstance().logout();
		WFUser again = new WFUser();
		again.socialUserId = "100001";
		// Signing in again with only the Facebook id must give back the same user id.
		run(l -> WFAccountProxy.getInstance().login(again, l));
		assertEquals(userId, WFAccountProxy.getInstance().getWFUserId());
	}

	@Test
	public void linkTwitterNeedsTheCurrentSession() {
		register("iker@fans.example", "secret");
		WFUser link = new WFUser();
		link.userId = WFAccountProxy.getInstance().getWFUserId();
		link.sessionToken = WFAccountProxy.getInstance().getWFAccessToken();
		link.socialUserId = "tw-42";
		assertEquals(null, run(l -> WFAccountProxy.getInstance().linkTW(link, l)));
		assertEquals("iker@fans.example", WFAccountProxy.getInstance().getCurrentUser().email);

		// Only the session token changes, so the refusal comes from the token alone, and the user
		// stays signed in.
		link.sessionToken = "stale";
		assertEquals("Please log in again.", run(l -> WFAccountProxy.getInstance().linkTW(link, l)));
		assertTrue(WFAccountProxy.getInstance().isLoggedIn());
	}

	/** Opens fan cheering while signed out, which opens the sign-up screen. */
	private static SignUpActivity openSignUp(HomeActivity home) {
		// With no user signed in, this menu choice starts SignUpActivity, which startNext then
		// builds.
		home.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, false);
		return startNext(SignUpActivity.class);
	}

	/**
	 * Fills both fields, then taps the given button; the call returns at once, so callers wait for
	 * the outcome themselves.
	 */
	private static void submit(SignUpActivity signUp, String email, String password, int button) {
		((EditText) signUp.findViewById(R.id.edt_email)).setText(email);
		((EditText) signUp.findViewById(R.id.edt_password)).setText(password);
		signUp.findViewById(button).performClick();
	}

	/** Hands a finished activity's result to the activity that started it, which then resumes. */
	private static void returnResult(Activity from, Activity to) {
		// Waits for from to finish, then delivers its result code and intent to to and pauses and
		// resumes to, so onActivityResult and onResume run in the order Android uses.
		idleUntil(from.getClass().getSimpleName() + " to close", from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(to);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(to);
		idle(100);
	}

	/**
	 * Creates an account through the proxy without the screens and fails the test on any refusal;
	 * the user is left signed in, which the tests that log out or read the user id next rely on.
	 */
	private static void register(String email, String password) {
		WFUser user = new WFUser();
		user.email = email;
		user.password = password;
		assertEquals(null, run(l -> WFAccountProxy.getInstance().register(user, l)));
	}

	/** Runs an account call; null on success, else the failure's message. */
	private static String run(Consumer<AccountListener> call) {
		// Slot 0 marks that a callback ran and slot 1 holds the failure message, so success
		// returns null.
		final String[] result = new String[2];
		call.accept(new AccountListener() {
			@Override
			public void onSuccess() {
				result[0] = "done";
			}

			@Override
			public void onFail(String message) {
				result[0] = "failed";
				result[1] = message;
			}
		});
		// Fails after 20 s if neither callback runs.
		idleUntil("the account call", () -> result[0] != null);
		return result[1];
	}
}
