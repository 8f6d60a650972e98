/*
 * Saves Favorite and Subscribe rows through the AVOS client and opens the Collect (2008) and
 * Subscribe (2009) packs through XvDlSearchSupport. setUp signs in as another user to save one
 * foreign favourite, then signs in as the test user, so the pages must show only the current
 * user's rows. Favourites load 20 at a time, newest first. On both pages a tap opens an entry, and
 * a long press followed by the dialog's yes deletes it. Each helper starts an async call and
 * blocks with await until its callback has run.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.entity.Subscribe;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static com.calbedor.xizang.voice.XvDlSearchSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectSubscribeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Returns the application the pack pages run in.
        app = XvDlSearchSupport.start();
        // Someone else's favourite, then the signed-in user's.
        signIn("other");
        // Saved while "other" is signed in, so it belongs to that user.
        save(favorite(item("4", "x1", "Someone else's")));
        // Every row saved from here on belongs to "me".
        signIn("me");
    }

    @Test
    public void favouritesPageNewestFirstAndDeleteOnLongPress() throws Exception {
        // Twenty-two favourites, with even numbers type 4 and odd numbers type 5, saved oldest
        // first.
        for (int i = 1; i <= 22; i++) {
            save(favorite(item(i % 2 == 0 ? "4" : "5", "d" + i, "Favourite " + i)));
        }
        MyCollectFragment page = (MyCollectFragment) XvDlSearchSupport.openPack("2008", "Collect");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // The first page holds twenty of the twenty-two.
        await(() -> list.getAdapter().getCount() == 20);
        shadowOf(list).populateItems();
        // Newest first, so the last one saved heads the list.
        assertEquals("Favourite 22", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        // The pull view's private listener is called directly to load the next page without a
        // gesture.
        PullToRefreshView.onRefreshListener refresh = ReflectionHelpers.getField(
                page.getView().findViewById(R.id.pulltorefreshview), "listener");
        refresh.onLoadMore();
        // The remaining two arrive, and the other user's favourite never does.
        await(() -> list.getAdapter().getCount() == 22);

        // Child 0 is Favourite 22, type 4, which opens AudioActivity; child 1 is Favourite 21,
        // type 5, which opens ContentActivity.
        list.getChildAt(0).performClick();
        assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Deletes Favourite 22 through the confirmation dialog.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_btn_yes).performClick();
        await(() -> list.getAdapter().getCount() == 21);
        assertEquals(22, count("Favorite"));   // 22 of the user's and one of someone else's, less the deleted one
    }

    @Test
    public void subscriptionsOpenTheChannelAndDeleteOnLongPress() throws Exception {
        // Three subscriptions to channels c1 to c3, saved in turn so that c3 is the newest.
        for (int i = 1; i <= 3; i++) {
            Subscribe subscribe = new Subscribe();
            subscribe.setUser(AVUser.getCurrentUser(MyUser.class));
            subscribe.setDocId("c" + i);
            subscribe.setDocValue(item("2", "c" + i, "Channel " + i));
            // Stored under the current language value.
            subscribe.setZh_CN(VtibetApplication.zh_CN);
            save(subscribe);
        }
        MySubscribeFragment page = (MySubscribeFragment) XvDlSearchSupport.openPack("2009", "Subscribe");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        // Newest first, so Channel 3 leads.
        assertEquals("Channel 3", ((TextView) list.getChildAt(0).findViewById(R.id.type_channel_name)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The third child is Channel 1, the oldest.
        list.getChildAt(2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_yes).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        // Every Subscribe row was saved by this user, so the store count matches the list.
        assertEquals(2, count("Subscribe"));
    }

    /**
     * A favourite row for the current user, keyed by the item's docid, with the whole item as its
     * value.
     */
    private static Favorite favorite(ListItem item) {
        Favorite favorite = new Favorite();
        favorite.setUser(AVUser.getCurrentUser(MyUser.class));
        favorite.setDocId(item.getDocid());
        favorite.setDocValue(item);
        favorite.setZh_CN(VtibetApplication.zh_CN);
        return favorite;
    }

    private static ListItem item(String type, String docid, String title) {
        ListItem item = new ListItem();
        item.setType(type);
        item.setDocid(docid);
        item.setTitle(title);
        return item;
    }

    /**
     * Signs in with third-party auth data for the given uid and waits for the callback; the
     * callback does not look at e, so a failed login still returns.
     */
    private static void signIn(String uid) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AVUser.loginWithAuthData(MyUser.class, new AVUser.AVThirdPartyUserAuth("token", "0", "qq", uid),
                new LogInCallback<MyUser>() {
                    @Override
                    public void done(MyUser user, AVException e) {
                        done.set(true);
                    }
                });
        await(done::get);
    }

    /** Saves one row; rows saved in turn get distinct creation times. */
    private static void save(AVObject object) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                done.set(true);
            }
        });
        await(done::get);
        Thread.sleep(2);
    }

    /**
     * -1 marks that no reply has come yet, since a real count can be 0; the query has no filter,
     * so it counts the rows of all users.
     */
    private static int count(String className) throws Exception {
        AtomicInteger count = new AtomicInteger(-1);
        new AVQuery<AVObject>(className).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> rows, AVException e) {
                count.set(rows.size());
            }
        });
        await(() -> count.get() >= 0);
        return count.get();
    }
}
