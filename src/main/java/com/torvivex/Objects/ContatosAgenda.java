package com.torvivex.Objects;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class ContatosAgenda {

	/**
	 * Returns the display name of the first contact that matches the number. If none matches, the
	 * number itself is returned. Either way '*' and '#' are stripped, e.g. "*123#" with no contact
	 * gives "123".
	 */
	public static String getContactName(final Context context,
			final String phoneNumber) {
		final ContentResolver contentResolver = context.getContentResolver();
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		String contactName = phoneNumber;
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				contactName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Remove os caracteres '*' e '#' do nome
		String aux = "";
		for (int i = 0; i < contactName.length(); i++) {
			if (contactName.charAt(i) != '*' && contactName.charAt(i) != '#') {
				aux += contactName.charAt(i);
			}
		}
		contactName = aux;
		return contactName;
	}

	/**
	 * Appends phone rows to the caller's list and returns that same list. A number already there,
	 * compared as an exact string, is skipped, so differently formatted copies are both kept. With
	 * no rows the first getString throws, and the catch leaves the list unchanged.
	 */
	public static List<ObjectLogCalls> getAllContacts(Context ctx,
			List<ObjectLogCalls> contatos) {
		Cursor phones = ctx.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);

		int name_ = phones
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int numberId = phones
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);

		phones.moveToFirst();
		ObjectLogCalls aux = null;
		try {
			do {
				boolean ja_existe = false;
				String name = phones.getString(name_);
				String number = phones.getString(numberId);
				aux = new ObjectLogCalls(name, number);
				for (int i = 0; i < contatos.size(); i++) { // Verificar se o
															// número já existe
															// na lista
					if (contatos.get(i).getNumber().equals(number)) {
						ja_existe = true; // verificar se n ja existe um numero,
											// as vezes pode ter dois nomes para
											// o mesmo numero, isso fará com que
											// n se repita vários números n lista
											// caso alguém tenha mais dum nome
											// registrado no banco
						break;
					}
				}
				if (ja_existe == false) {
					contatos.add(aux);
				}
			} while (phones.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		phones.close();
		return contatos;
	}

	/**
	 * Reads the call log newest first and returns the caller's list. Repeated numbers still count
	 * toward max_num, so max_num 3 over calls A, A, B adds only A and B. Nothing is read without
	 * READ_CALL_LOG.
	 */
	public static List<ObjectLogCalls> getCallLog(Context ctx,
			List<ObjectLogCalls> callLogs, int max_num) {
		if (ActivityCompat.checkSelfPermission(ctx,
				Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			Cursor managedCursor = ctx.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null,
					CallLog.Calls.DATE + " DESC");

			int numberId = managedCursor
					.getColumnIndex(CallLog.Calls.NUMBER);

			int i = 0;
			while (managedCursor.moveToNext()) {
				if (i < max_num) { // preencher com os máximos
					boolean ja_existe = false;

					String number = managedCursor.getString(numberId);
					// This does one contacts lookup for each call-log entry read.
					String name = getContactName(ctx, number);

					ObjectLogCalls aux = new ObjectLogCalls(name, number);
					for (int j = 0; j < callLogs.size(); j++) { // Verificar se
																// o número já
																// existe na
																// lista
						if (callLogs.get(j).getNumber()
								.equals(aux.getNumber())) {
							ja_existe = true; // verificar se n ja existe um
												// numero, pois, pode ocorrer
												// do mesmo numero ser
												// repetido em datas
												// diferentes
							break;
						}
					}
					if (ja_existe == false) {
						callLogs.add(aux);
					}
					i++;

				} else {
					break;
				}
			}
			managedCursor.close();
		}
		return callLogs;
	}
}
