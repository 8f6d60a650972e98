/*
 * Stores three collected items through CollectionManager, two for the news module and one for
 * pictures, then opens CollectionActivity for news only. It checks that the list shows just the
 * two news rows in the order collected, that a tap starts the news detail page with the item's
 * url, and that selecting a row and confirming deletion removes it from both the adapter and the
 * store while the other news item and the picture item stay.
 */
package com.calbedor.components.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.util.AppConstants.ModuleType;
import com.calbedor.xizang.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: items collected from a module screen are listed for that module, a tap opens the item,
 * and the selected rows are deleted after the confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/**
	 * The two news urls are reused later to check which item was opened and which was deleted.
	 */
	private static final String SHOTON = "http://m.media-portal.example/news/shoton.html";
	private static final String RAILWAY = "http://m.media-portal.example/news/railway.html";

	@Test
	public void listsOpensAndDeletesTheModulesCollection() {
		// Items are stored before the activity starts, so the page's first load must already list
		// them.
		CollectionManager manager = new CollectionManager(RuntimeEnvironment.getApplication());
		manager.collect("Lhasa hosts the Shoton festival", SHOTON, ModuleType.NEWS, DispatcherType.NEWS);
		manager.collect("New railway station opens in Lhasa", RAILWAY, ModuleType.NEWS, DispatcherType.NEWS);
		manager.collect("Lhasa in winter", "http://m.media-portal.example/pic/lhasa_winter.json", ModuleType.PIC, DispatcherType.PIC);
		assertTrue(manager.isCollected(ModuleType.NEWS, RAILWAY));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		// The module type in the intent filters the list, so the picture item must not appear.
		intent.putExtra(CollectionActivity.COLLECTION_MODULE_TYPE, ModuleType.NEWS);
		ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
		CollectionActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.collection_listview);
		// Lays out the adapter's rows so getChildCount and getChildAt can see them.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("New railway station opens in Lhasa", ((TextView) list.getChildAt(1).findViewById(R.id.title_tv)).getText().toString());

		// Row 0 is the first news item collected, so the started activity must carry its url under
		// the url extra.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderDetailWebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(SHOTON, opened.getStringExtra("url"));

		// Marks the second row for deletion with its select icon, then presses the delete button,
		// which must ask for confirmation.
		list.getChildAt(1).findViewById(R.id.select_iv).performClick();
		activity.findViewById(R.id.collection_cancle).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm button before the list and the store are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, list.getAdapter().getCount());
		assertFalse(manager.isCollected(ModuleType.NEWS, RAILWAY));
		assertTrue(manager.isCollected(ModuleType.NEWS, SHOTON));
		// Deleting on the news page must leave the picture module's item untouched.
		assertEquals(1, manager.getCollections(ModuleType.PIC).size());
	}
}
