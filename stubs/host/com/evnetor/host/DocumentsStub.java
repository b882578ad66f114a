// Stand-in for the device's external storage documents provider, which the JVM host lacks: it
// serves the real files under external storage by document id ("primary:" + their relative path),
// for document and tree URIs: children in name order, display name, and open for read and write.
package com.evnetor.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class DocumentsStub extends ContentProvider {
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	static File file(String documentId) {
		return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
	}

	static String documentId(File file) {
		return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = file(DocumentsContract.getDocumentId(uri));
		File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[] {file};
		if (files == null) files = new File[0];
		Arrays.sort(files);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (File each : files) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Only these two columns get values; the platform provider also fills type, size
				// and flags.
				if (projection[i].equals(Document.COLUMN_DISPLAY_NAME)) row[i] = each.getName();
				if (projection[i].equals(Document.COLUMN_DOCUMENT_ID)) row[i] = documentId(each);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike the platform's external storage provider.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns null here; Android's DocumentsProvider throws UnsupportedOperationException for
		// insert, delete and update.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
