/*
 * Checks two helpers used by recordings: getTimeString, which turns milliseconds into text, and
 * getContactName, which looks up a number. The lookup runs against a fake contacts provider
 * registered under the ContactsContract authority.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.torvivex.Objects.ContatosAgenda;
import com.torvivex.Services.ServiceRecorder;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class RegrasGravacaoTest extends TesteBase {

    /** Durations show as minutes:seconds, seconds padded, whole seconds only, minutes past an hour. */
    @Test
    public void tempoEmMinutosESegundos() {
        // 999 ms gives 0:00 because part seconds are dropped; 3723000 ms is 62 min 3 s and has no
        // hour field.
        assertEquals("0:00", ServiceRecorder.getTimeString(999));
        assertEquals("0:59", ServiceRecorder.getTimeString(59999));
        assertEquals("1:00", ServiceRecorder.getTimeString(60000));
        assertEquals("62:03", ServiceRecorder.getTimeString(3723000));
    }

    /** The contact's name, or the number when none matches, loses its '*' and '#'. */
    @Test
    public void nomeSemAsteriscoECerquilha() {
        // Lookups on the contacts authority now reach Agenda instead of the device's contacts.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Agenda());
        // "#Ana* Lima" loses both marks and becomes "Ana Lima".
        assertEquals("Ana Lima", ContatosAgenda.getContactName(app, "5550000"));
        // Nothing matches *123#, so the number itself comes back with the * and # removed.
        assertEquals("123", ContatosAgenda.getContactName(app, "*123#"));
    }

    /** The phone's contacts: one contact, "#Ana* Lima", at 5550000. */
    private static class Agenda extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The number is the last path segment of the lookup Uri; any other number gets an
            // empty cursor.
            if (uri.getLastPathSegment().equals("5550000")) c.addRow(new Object[] {"#Ana* Lima"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
