/*
 * Works the forum account screen end to end. Each test launches MainActivity against a new
 * ForumServer, then changes the stored credentials, the cached config or the settings in place,
 * sets off a reload through the refresh menu, a dialog, a result or the search box, and checks
 * card texts, started intents, menu items and shared store state. forumData() returns the very
 * object the fragment reads, so config edits show at the next card build without any change on the
 * server.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.store.R;
import com.wellaren.AppTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends AppTestBase
{
	@Test
	public void opensTheScreenInTheDarkOrTheLightLayout() throws Exception
	{
		MainActivity activity = launch();
		assertEquals(View.VISIBLE, card(activity, R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, card(activity, R.id.card_forum).getVisibility());
		// Moves the main looper's clock on a second, so any delayed main-thread work has run
		// before the progress bar is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		// With the settings as shipped, the content root is expected to be #212121 with white
		// header text.
		assertEquals(Color.parseColor("#212121"), background(activity));
		assertEquals(Color.WHITE, ((TextView)activity.findViewById(R.id.card_header_title)).getCurrentTextColor());

		// Only exactly "DARK" is dark.
		app.configManager.config.PrimaryBgColor = "Dark";
		// launch() builds a new activity, which reads the changed shared config; the earlier
		// activity is left as it was.
		activity = launch();
		assertEquals(Color.parseColor("#FAFAFA"), background(activity));
		assertEquals(Color.parseColor("#212121"), ((TextView)activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void aGuestSeesSignInAndSignUpUnderTheDefaultAvatar() throws Exception
	{
		MainActivity activity = launch();
		// Sign up is expected for a guest, so the running server's config must allow sign-up.
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
		SimpleDraweeView avatar = (SimpleDraweeView)activity.findViewById(R.id.card_header_ico);
		// The request is read straight off the controller, which in the stub is the builder
		// itself.
		assertEquals(R.drawable.default_avatar_dark, avatar.getController().request.resId);
		assertNotNull(avatar.getDrawable());
	}

	@Test
	public void aStoredUserIsSignedInWithNameAvatarAndAccountRows() throws Exception
	{
		storeCredentials("alice", "secret");
		MainActivity activity = launch();
		// The header shows the user name instead of Account, and the guest rows give way to the
		// signed-in ones.
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account));
		final SimpleDraweeView avatar = (SimpleDraweeView)activity.findViewById(R.id.card_header_ico);
		// Only the end of the address is checked, so the test holds whatever host ForumUrl names.
		assertTrue(avatar.getController().request.uri.toString().endsWith("/avatar/alice.png"));
		// The image arrives later, so its drawable is waited for rather than asserted at once.
		waitUntil(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return avatar.getDrawable() != null;
			}
		});
	}

	@Test
	public void theForumCardListsPeopleAndStatistics() throws Exception
	{
		// People shows because the default config neither hides people nor keeps them from guests.
		assertEquals(asList("Forum", "People", "Statistics"), texts(launch(), R.id.card_forum));
	}

	@Test
	public void rowsFollowTheConfigAndTheSignIn() throws Exception
	{
		MainActivity activity = launch();
		// Edits the cached config in place, not the server's; the rows after the refresh follow
		// these edits.
		forumData().config.signUpAllowed = "0";
		forumData().config.guestPeopleAllowed = "0";
		refresh(activity);
		assertEquals(asList("Account", "Sign in"), texts(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), texts(activity, R.id.card_forum));

		// Stored credentials take effect only at the next reload, here the refresh.
		storeCredentials("alice", "secret");
		// Only Messages goes; People comes back because a signed-in user is no guest, so
		// guestPeopleAllowed "0" no longer applies.
		forumData().config.messagesSupported = "0";
		refresh(activity);
		assertEquals(asList("alice", "Conversations", "Profile", "Sign out"), texts(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), texts(activity, R.id.card_forum));

		forumData().config.conversationsSupported = "0";
		// peopleHidden removes People even for a signed-in user.
		forumData().config.peopleHidden = "1";
		refresh(activity);
		assertEquals(asList("alice", "Profile", "Sign out"), texts(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), texts(activity, R.id.card_forum));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception
	{
		MainActivity activity = launch();
		tapRow(activity, R.id.card_account, "Sign in");
		// Sign in and Sign up are started for a result, with request codes 3 and 7, so their
		// answers come back through MainActivity.onActivityResult.
		assertOpened(ForumSignInActivity.class, 3, shadowOf(activity).getNextStartedActivityForResult());
		tapRow(activity, R.id.card_account, "Sign up");
		assertOpened(ForumSignUpActivity.class, 7, shadowOf(activity).getNextStartedActivityForResult());

		storeCredentials("alice", "secret");
		refresh(activity);
		// The signed-in rows start their screens without a request code, and each intent is read
		// from the application's queue of started activities.
		opened(activity, R.id.card_account, "Messages", ForumMessageActivity.class);
		opened(activity, R.id.card_account, "Conversations", ForumConversationActivity.class);
		opened(activity, R.id.card_forum, "People", ForumPeopleActivity.class);
		opened(activity, R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
		Intent profile = opened(activity, R.id.card_account, "Profile", ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The user id travels as a string extra, not as a long.
		assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksThenForgetsTheUser() throws Exception
	{
		storeCredentials("alice", "secret");
		MainActivity activity = launch();
		// A signed-in user may search, so the search item starts out visible.
		ForumAccountFragment fragment = refreshMenu(activity);
		assertTrue(fragment.searchItem.isVisible());
		tapRow(activity, R.id.card_account, "Sign out");
		// Cancelling the dialog must leave both the account and the stored credentials untouched.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(forumData().isSignedIn());
		assertEquals("alice", app.forumCredentials.getUsername(forumData()));

		// The current card is kept so the test can wait for its replacement after sign-out.
		Object old = card(activity, R.id.card_forum).getCard();
		tapRow(activity, R.id.card_account, "Sign out");
		answer(DialogInterface.BUTTON_POSITIVE);
		// The menu is built again for a guest, who may not search here.
		assertFalse(fragment.searchItem.isVisible());
		waitUntil(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Both the token and the cookie must be cleared so later requests go as a guest;
				// the test polls rather than asserting once.
				return app.forumStore.sessionToken == null && app.forumStore.sessionCookies == null;
			}
		});
		// Sign-out removes both stored values, so the next launch starts as a guest.
		assertNull(app.forumCredentials.getUsername(forumData()));
		assertNull(app.forumCredentials.getPassword(forumData()));
		// The cards are built again for a guest.
		waitForCards(activity, old);
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
	}

	@Test
	public void refreshReloadsButNeverRunsTwoLoadsAtOnce() throws Exception
	{
		MainActivity activity = launch();
		Object old = card(activity, R.id.card_forum).getCard();
		View progress = activity.findViewById(R.id.progress);
		// The progress bar must already be visible right after the click, before the looper runs.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// A second tap while the load runs starts no load, so nothing shows the progress bar again.
		progress.setVisibility(View.GONE);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.GONE, progress.getVisibility());
		// The test ends only after that single load has rebuilt the cards.
		waitForCards(activity, old);
	}

	@Test
	public void searchShowsForGuestSearchOrSignInWithIconsForTheBar() throws Exception
	{
		MainActivity activity = launch();
		ForumAccountFragment fragment = refreshMenu(activity);
		// The default config gives guests no search.
		assertFalse(fragment.searchItem.isVisible());

		forumData().config.guestSearchAllowed = "1";
		fragment = refreshMenu(activity);
		assertTrue(fragment.searchItem.isVisible());
		// getCreatedFromResId tells which drawable resource the icon was made from.
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment.searchItem.getIcon()).getCreatedFromResId());

		// #FFEB3B has brightness 220, not below 128, so ColorUtils gives black, and the black icon
		// is expected.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		fragment = refreshMenu(activity);
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment.searchItem.getIcon()).getCreatedFromResId());

		forumData().config.guestSearchAllowed = "0";
		storeCredentials("alice", "secret");
		refresh(activity);
		// Signing in is expected to show search on its own, even with guest search off.
		assertTrue(refreshMenu(activity).searchItem.isVisible());
	}

	@Test
	public void submittingASearchOpensTheSearchScreenAndClosesTheBox() throws Exception
	{
		storeCredentials("alice", "secret");
		MainActivity activity = launch();
		ForumAccountFragment fragment = refreshMenu(activity);
		// expandActionView returns true when the item could expand; the search box is its action
		// view.
		assertTrue(fragment.searchItem.expandActionView());
		((SearchView)fragment.searchItem.getActionView()).setQuery("kittens", true);
		// setQuery with submit set fires the query listener at once; the intent is then taken from
		// the application's queue.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		// 1 is expected to equal the settings' ForumModuleId, which MainActivity hands to the
		// fragment.
		assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("kittens", search.getStringExtra("ARG_SEARCH_QUERY"));
		// Submitting also collapses the search box.
		assertFalse(fragment.searchItem.isActionViewExpanded());
	}

	@Test
	public void aResultWithCode111ReloadsTheCards() throws Exception
	{
		MainActivity activity = launch();
		Object old = card(activity, R.id.card_forum).getCard();
		Intent settings = new Intent(app, ForumSettingsActivity.class);
		// Starting through the activity means the result is delivered back to the activity with
		// request code 111.
		activity.startActivityForResult(settings, 111);
		// receiveResult delivers the result into MainActivity.onActivityResult, which hands it to
		// the fragment.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		waitForCards(activity, old);
	}

	@Test
	public void aFailedLoadIsLoggedAndTheCardsShowWhatIsKnown() throws Exception
	{
		// With the server stopped every request fails, which takes the error-logging path.
		server.stop();
		MainActivity activity = launch();
		// With no config loaded, rows that need a flag are left out, so only Sign in and
		// Statistics remain.
		assertEquals(asList("Account", "Sign in"), texts(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), texts(activity, R.id.card_forum));
		// The failure is found in Robolectric's captured log by ErrorLogger's tag.
		assertFalse(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());

		// With the server back, a wrong password leaves a guest who may sign up.
		startServer();
		// The config now loads, so Sign up returns, while the rejected sign-in leaves no account.
		storeCredentials("alice", "wrong");
		refresh(activity);
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity, R.id.card_account));
		assertFalse(forumData().isSignedIn());
	}

	@Test
	public void contrastColourIsWhiteOnDarkAndBlackOnLight()
	{
		// Black has brightness 0 and white 255; #3F51B5 works out to 87, below 128, so white.
		assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
		assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
		assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
		assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
	}

	private static int background(MainActivity activity)
	{
		// The fragment's root is the first child of android.R.id.content; its background must be a
		// plain ColorDrawable, or the cast throws.
		return ((ColorDrawable)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
	}

	private static void refresh(MainActivity activity) throws Exception
	{
		// The current card is captured first, so the wait ends only when the refresh has built a
		// new one.
		Object old = card(activity, R.id.card_forum).getCard();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForCards(activity, old);
	}

	private static ForumAccountFragment refreshMenu(MainActivity activity)
	{
		activity.refreshMenu();
		// Idling lets the menu rebuild run before the search item is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// This is the fragment MainActivity added to android.R.id.content, so the cast holds.
		return (ForumAccountFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void answer(int button)
	{
		// Takes the newest dialog, the one the last tap opened.
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Runs whatever the button click posted before the test checks any state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row, checks that it opened the screen with the module id, and returns that intent. */
	private Intent opened(MainActivity activity, int cardId, String label, Class<?> screen)
	{
		tapRow(activity, cardId, label);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every opened screen is expected to carry the module id as a long extra.
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private static void assertOpened(Class<?> screen, int requestCode, org.robolectric.shadows.ShadowActivity.IntentForResult started)
	{
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getLongExtra("ARG_MODULE_ID", 0));
		// Sign in and Sign up are also told apart by their request codes.
		assertEquals(requestCode, started.requestCode);
	}
}
