/*
 * Exercises the content provider's lovehome table through a ContentResolver: rows are inserted,
 * queried in full and by id, updated by selection or by id URI, and deleted by id URI. Each test
 * first registers the provider under its authority, so the resolver's calls reach it.
 */
package com.calbedor.xizang.voice.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XizangVoiceProviderTest {
    /**
     * The table URI; appending a row id with ContentUris addresses a single row, which the update,
     * query and delete calls below rely on.
     */
    private static final Uri LOVEHOME = Uri.parse("content://com.eagle.tiandi.provider/lovehome");

    @Test
    public void answersInsertQueryUpdateDeleteOnLovehome() {
        Robolectric.setupContentProvider(XizangVoiceProvider.class, "com.eagle.tiandi.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("package_name", "org.example.radio");
        values.put("is_installed", "0");
        values.put("update_time", "2026-12-01");
        // insert returns the new row's URI, and parseId takes its trailing id, used later to
        // address the radio row alone.
        long id = ContentUris.parseId(resolver.insert(LOVEHOME, values));
        values.put("package_name", "org.example.tv");
        values.put("update_time", "2026-12-02");
        // The same values object is reused, so only package_name and update_time change and the
        // second row also keeps is_installed "0".
        resolver.insert(LOVEHOME, values);

        Cursor all = resolver.query(LOVEHOME, null, null, null, null);
        assertEquals(2, all.getCount());
        all.moveToFirst();
        // No sort order is passed, yet the row inserted second is expected first, so the
        // provider's own default order must put it ahead.
        assertEquals("org.example.tv", all.getString(all.getColumnIndex("package_name")));
        all.close();

        ContentValues installed = new ContentValues();
        installed.put("is_installed", "1");
        // The selection matches only the radio row, so update reports a count of 1.
        assertEquals(1, resolver.update(LOVEHOME, installed, "package_name=?", new String[]{"org.example.radio"}));
        Cursor one = resolver.query(ContentUris.withAppendedId(LOVEHOME, id), null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("1", one.getString(one.getColumnIndex("is_installed")));
        one.close();

        // Deleting by id URI removes only the radio row, leaving the tv row as the single
        // remaining one.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(LOVEHOME, id), null, null));
        Cursor rest = resolver.query(LOVEHOME, null, null, null, null);
        assertEquals(1, rest.getCount());
        rest.close();
    }

    @Test
    public void updatesOnlyTheRowItsUriNames() {
        Robolectric.setupContentProvider(XizangVoiceProvider.class, "com.eagle.tiandi.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("package_name", "org.example.radio");
        values.put("is_installed", "0");
        long id = ContentUris.parseId(resolver.insert(LOVEHOME, values));
        values.put("package_name", "org.example.tv");
        resolver.insert(LOVEHOME, values);

        ContentValues installed = new ContentValues();
        installed.put("is_installed", "1");
        // The id URI alone, with no selection, limits the update to that row; the query after it
        // checks the tv row still holds "0".
        assertEquals(1, resolver.update(ContentUris.withAppendedId(LOVEHOME, id), installed, null, null));
        Cursor other = resolver.query(LOVEHOME, null, "package_name=?", new String[]{"org.example.tv"}, null);
        assertTrue(other.moveToFirst());
        assertEquals("0", other.getString(other.getColumnIndex("is_installed")));
        other.close();
        // A selection that matches no row updates nothing and returns 0 rather than failing.
        assertEquals(0, resolver.update(LOVEHOME, installed, "package_name=?", new String[]{"org.example.none"}));
    }
}
