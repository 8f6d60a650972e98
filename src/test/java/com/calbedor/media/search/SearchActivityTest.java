/*
 * Robolectric tests of SearchActivity against the stub ContentServer, with external storage marked
 * as mounted before any screen is built. Results arrive off the main thread, so the tests
 * alternate idling the main looper with short sleeps until the screen shows the outcome. The
 * second test runs six searches in a row to check the keyword history kept in the "search_key"
 * preferences, loads a second page of hits and deletes a keyword from the history view. button()
 * finds a button by its visible text anywhere in a view tree.
 */
package com.calbedor.media.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import net.jalvaria.util.SAEActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 4: a search from a module home sends its type and keyword, lists the server's hits with
 * their type labels and the summary line, keeps the keyword in the history and opens a hit; the
 * voice button opens SAEActivity, which hears nothing here and closes without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
	}

	@Test
	public void searchesByTypeAndKeywordAndOpensAHit() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SearchActivity.show(home, SearchActivity.Type.Reader);
		Intent intent = shadowOf(home).getNextStartedActivity();
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.keyword)).setText("lhasa");
		button(activity, R.string.search).performClick();
		TextView statics = (TextView) activity.findViewById(R.id.statics);
		// Up to 100 rounds of idling plus a 50 ms sleep, about 5 s in all. If the summary never
		// shows, the assertions below fail.
		for (int i = 0; i < 100 && statics.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// The Reader type from the home is sent as Type=1, together with the keyword.
		assertTrue(ContentServer.requests().contains("m.media-portal.example/search/search.json?Type=1&Searchword=lhasa"));
		assertEquals("2 results for lhasa", statics.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.list);
		// populateItems lays out the rows; child 0 is not a hit, so the first hit is child 1.
		shadowOf(list).populateItems();
		View first = list.getChildAt(1);
		assertEquals("[Article]", ((TextView) first.findViewById(R.id.type)).getText().toString());
		assertEquals("Lhasa hosts the Shoton festival", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The history is stored as each keyword followed by "^".
		assertEquals("lhasa^", activity.getSharedPreferences("search_key", Context.MODE_PRIVATE).getString("search_key_set", null));

		// Opening the hit starts ReaderDetailWebActivity with the article's full URL.
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderDetailWebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.media-portal.example/news/shoton.html", opened.getStringExtra("url"));

		button(activity, R.string.search_btn_voice).performClick();
		Intent voice = shadowOf(activity).getNextStartedActivity();
		assertEquals(SAEActivity.class.getName(), voice.getComponent().getClassName());
		SAEActivity sae = Robolectric.buildActivity(SAEActivity.class, voice).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		button(dialog.getWindow().getDecorView(), "Close").performClick();
		// Idles the main looper so the finish caused by the Close button is processed before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sae.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sae).getResultCode());
	}

	private static void search(SearchActivity activity, String keyword) throws InterruptedException {
		((EditText) activity.findViewById(R.id.keyword)).setText(keyword);
		button(activity, R.string.search).performClick();
		// Each search waits for its load before the next keyword is typed, so every keyword
		// reaches the history.
		waitForLoaded(activity);
	}

	/**
	 * Done once the loading view is not visible and the server has logged any request. It then
	 * sleeps 100 ms and idles once more so the list can update. After 100 rounds it returns
	 * without failing.
	 */
	private static void waitForLoaded(SearchActivity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE
					&& !ContentServer.requests().isEmpty()) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void historyKeepsFiveNewestFirstAndMorePagesAppend() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Six keywords give a history of five: "song", the oldest, drops out, and the string keeps
		// the oldest first.
		for (String keyword : new String[] { "song", "dance", "palace", "radio", "news", "lhasa" }) {
			search(activity, keyword);
		}
		assertEquals("dance^palace^radio^news^lhasa^",
				activity.getSharedPreferences("search_key", Context.MODE_PRIVATE).getString("search_key_set", null));

		ListView list = (ListView) activity.findViewById(R.id.list);
		// The adapter holds two rows besides the hits: five hits after the first page and seven
		// after the second.
		assertEquals(5, list.getAdapter().getCount() - 2);
		shadowOf(list).populateItems();
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		waitForLoaded(activity);
		// An activity built with no intent searches with Type=0, and the second page asks for
		// PageIndex=1.
		assertTrue(ContentServer.requests().contains("m.media-portal.example/search/search.json?Type=0&Searchword=lhasa&PageIndex=1"));
		assertEquals(7, list.getAdapter().getCount() - 2);

		button(activity, R.string.search_btn_clear).performClick();
		shadowOf(list).populateItems();
		// After the clear button the list shows the history, with the newest keyword, lhasa, first
		// at child 1.
		assertEquals("lhasa", ((TextView) list.getChildAt(1).findViewById(R.id.cookie_text)).getText().toString());
		// Deleting one entry removes only that keyword from the stored string.
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals("dance^palace^radio^news^",
				activity.getSharedPreferences("search_key", Context.MODE_PRIVATE).getString("search_key_set", null));
	}

	private static Button button(Activity activity, int text) {
		return button(activity.getWindow().getDecorView(), activity.getString(text));
	}

	/**
	 * Depth-first search over the view tree that returns the first Button whose text equals text,
	 * or null if there is none.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
