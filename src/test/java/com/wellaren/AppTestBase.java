/*
 * Gives each Robolectric test a new ForumServer on the port of the settings' ForumUrl, started
 * before and stopped after every test, plus helpers to store credentials, launch the app through
 * its real launcher intent and work the cards. Waits poll for up to ten seconds, idling the main
 * looper each time, so work posted after launch() has returned gets to run.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.store.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumData;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the forum server stand-in at the settings' address, and launches the app as its launcher does.
 */
public abstract class AppTestBase
{
	protected ApplicationContext app;
	protected ForumServer server;

	@Before
	public void startServer() throws Exception
	{
		app = (ApplicationContext)RuntimeEnvironment.getApplication();
		// Uri.getPort() gives -1 when the address names no port, and the server is then built with
		// -1.
		server = new ForumServer(Uri.parse(app.configManager.config.ForumUrl).getPort());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	protected ForumData forumData()
	{
		// The same ForumData instance the app uses, so a test that edits its config changes what
		// the app sees.
		return app.forumStore.getForumData(app.configManager.config.ForumModuleId);
	}

	/** Stores a user's credentials on the device, as if that user had signed in before. */
	protected void storeCredentials(String user, String password)
	{
		// Stores under the settings' module, the one the app loads at launch.
		app.forumCredentials.setUsername(forumData(), user);
		app.forumCredentials.setPassword(forumData(), password);
	}

	/** Starts the launcher activity with the launcher intent, and waits until the cards are shown. */
	protected MainActivity launch() throws Exception
	{
		// Taking the class from the launch intent checks that the manifest's launcher really is
		// MainActivity; asSubclass throws ClassCastException otherwise.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = (MainActivity)Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent).setup().get();
		// A null old card lets any card count, so this waits only for the first load.
		waitForCards(activity, null);
		return activity;
	}

	/** Waits until the forum card holds another card than the one given, as each load ends. */
	protected static void waitForCards(final MainActivity activity, final Object oldForumCard) throws Exception
	{
		waitUntil(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Object card = card(activity, R.id.card_forum).getCard();
				// Compares identity: a rebuilt card object counts even when it shows the same
				// rows.
				return card != null && card != oldForumCard;
			}
		});
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		// Ten seconds of wall time, checked every 10 ms; each pass first runs everything queued on
		// the main looper.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
		}
		// Reached only when the condition never held in time.
		fail("timed out");
	}

	protected static CardViewNative card(MainActivity activity, int id)
	{
		return (CardViewNative)activity.findViewById(id);
	}

	/** The card's header title, then the label of each row. */
	protected static List<String> texts(MainActivity activity, int cardId)
	{
		ViewGroup card = card(activity, cardId);
		List<String> texts = new ArrayList<String>();
		// Child 0 is taken as the header and every later child as a row; a child without those
		// views gives a NullPointerException.
		texts.add(((TextView)card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++)
			texts.add(((TextView)card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		return texts;
	}

	protected static void tapRow(MainActivity activity, int cardId, String label)
	{
		ViewGroup card = card(activity, cardId);
		for (int i = 1; i < card.getChildCount(); i++)
		{
			View row = card.getChildAt(i);
			if (((TextView)row.findViewById(R.id.row_label)).getText().toString().equals(label))
			{
				row.performClick();
				return;
			}
		}
		// Fails the test, rather than doing nothing, when no row has exactly that label.
		fail("no row " + label);
	}
}
