/*
 * Checks the two live lists, TV (type 9) and radio (type 10), opened in ContentActivity from the
 * pages stub server. For each one, check waits for two group rows and reads the first group's name
 * and its inner list of two channels. It then taps the second channel and checks the started
 * activity and the item it carries.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.RadioLiveActivity;
import com.calbedor.xizang.voice.ui.activity.TVLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calbedor.xizang.voice.PagesRunner;

@RunWith(PagesRunner.class)
public class LiveListsTest {

    @Before
    public void setUp() {
        PagesJobs.startServer();
    }

    @Test
    public void liveListsShowTheirGroupsAndATapOpensTheChannel() {
        check("9", "tv.json", TVLiveActivity.class, "Regional channels", "Xizang TV Chinese", "tv_2.json");
        check("10", "radio.json", RadioLiveActivity.class, "Regional stations", "Chinese Radio", "radio_2.json");
    }

    /**
     * type picks the list kind, list names the JSON file under live/, and docurl is the file the
     * tapped channel should point at.
     */
    private void check(String type, String list, Class<?> page, String group, String channel, String docurl) {
        ContentActivity activity = PagesJobs.open(PagesJobs.item(type, "live" + type, PagesJobs.BASE + "live/" + list, "", ""));
        final ListView listView = (ListView) activity.findViewById(R.id.listview);
        // Two group rows in the outer list.
        PagesJobs.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        ListAdapter adapter = listView.getAdapter();
        // A fresh view of the first group row, built without a convertView.
        View row = adapter.getView(0, null, listView);
        assertEquals(group, ((TextView) row.findViewById(R.id.live_txt)).getText().toString());
        ListView channels = (ListView) row.findViewById(R.id.live_list);
        assertEquals(2, channels.getAdapter().getCount());
        // The second channel inside the group's own list.
        View second = channels.getAdapter().getView(1, null, channels);
        assertEquals(channel, ((TextView) second.findViewById(R.id.live_sub_title)).getText().toString());

        second.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Resolves the class name the started intent targets.
        assertEquals(page.getName(), PagesJobs.target(started));
        ListItem item = (ListItem) started.getSerializableExtra("item");
        // The item passed on points at the channel's own JSON and carries its title.
        assertEquals(PagesJobs.BASE + "live/" + docurl, item.getDocurl());
        assertEquals(channel, item.getTitle());
    }
}
