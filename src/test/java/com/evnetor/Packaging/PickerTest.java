/*
 * Checks the system-picker paths. Picked documents are copied into the app folder under a free
 * name. A document created from the save list is written back when the app reports it saved. A
 * picked folder tree can be searched for an image and that image copied. document puts a real file
 * behind a DocumentsStub URI, picker checks the started picker, and choose answers it.
 */
package com.evnetor.Packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.evnetor.host.DocumentsStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PickerTest extends HostedTest {
	File storage = Environment.getExternalStorageDirectory();

	Uri document(String path, String text) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		// A null text leaves the file absent, which drives the failure case.
		if (text != null) Files.writeString(file.toPath(), text);
		// DocumentsStub maps the "primary:" id back to this file under external storage.
		return DocumentsContract.buildDocumentUri(DocumentsStub.AUTHORITY, "primary:" + path);
	}

	String read(String path) throws Exception {
		return Files.readString(new File(storage, path).toPath());
	}

	/** Checks that the picker was started and that the caller waits for it. */
	Intent picker(String action) {
		// InputEnd stays 1 while the picker is open.
		assertEquals(1, activity.InputEnd);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, picker.getAction());
		return picker;
	}

	/** Hands back the user's choice to the picker that was started. */
	void choose(String action, Uri uri) {
		shadowOf(activity).receiveResult(picker(action), Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void pickedDocumentIsCopiedIntoTheAppFolder() throws Exception {
		activity.setMsg("SNDi23a", 0);
		start(123, "");
		choose(Intent.ACTION_OPEN_DOCUMENT, document("Music/s.wav", "wav"));
		assertEquals(-1, activity.InputEnd);
		assertEquals(appFolder + "/s.wav", activity.InputString);
		assertEquals("wav", read("Download/9VAe/s.wav"));

		start(123, "");
		// A document with no file behind it makes the copy fail: InputEnd is -2 and InputString
		// holds "Exception".
		choose(Intent.ACTION_OPEN_DOCUMENT, document("Music/missing.png", null));
		assertEquals(-2, activity.InputEnd);
		assertEquals("Exception", activity.InputString);

		start(123, "");
		shadowOf(activity).receiveResult(picker(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_CANCELED, null);
		assertEquals(-2, activity.InputEnd);
	}

	@Test
	public void dotNameAndFreeNameRules() throws Exception {
		// The folder keeps .p.SVG taken, so the copy takes the first free number, .p(1).SVG; the
		// next copy gets (2) because (1) now exists.
		assertEquals(true, new File(appFolder, ".p.SVG/busy").mkdirs());
		activity.setMsg("Open", 0);
		start(16, "");
		shadowOf(dialog()).clickOnItem(0);
		Uri uri = document("Pictures/p.SVG", "<svg/>");
		choose(Intent.ACTION_OPEN_DOCUMENT, uri);
		assertEquals(appFolder + "/.p(1).SVG", activity.InputString);
		assertEquals("<svg/>", read("Download/9VAe/.p(1).SVG"));
		// The picked URI is kept in PathUriString.
		assertEquals(uri.toString(), activity.PathUriString);

		start(123, "");
		// A file URI is copied as a document URI is.
		choose(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(new File(storage, "Pictures/p.SVG")));
		assertEquals(appFolder + "/.p(2).SVG", activity.InputString);
	}

	@Test
	public void writeBackReachesThePickedOrCreatedDocument() throws Exception {
		activity.setMsg("Save", 0);
		start(17, "");
		shadowOf(dialog()).clickOnItem(0);
		// Row 0 of the save list starts ACTION_CREATE_DOCUMENT, and the app edits a dotted local
		// copy.
		choose(Intent.ACTION_CREATE_DOCUMENT, document("Documents/new.svg", ""));
		assertEquals(appFolder + "/.new.svg", activity.InputString);
		Files.writeString(new File(activity.InputString).toPath(), "drawn");
		// Reporting the dotted name in slot 33 writes the local copy back to the created document,
		// deletes the copy and leaves Cret_x_FileUri null.
		activity.setMsg(".new.svg", 33);
		assertEquals("drawn", read("Documents/new.svg"));
		assertFalse(new File(appFolder, ".new.svg").exists());
		assertNull(activity.Cret_x_FileUri);
	}

	@Test
	public void pickedFolderAndImageInIt() throws Exception {
		document("Download/imgs/IMG_0001.JPG", "jpeg");
		activity.setMsg("連番フォルダ", 0);
		// With this slot 0 text, mode 18 opens a folder-tree picker. The result is the tree URI
		// with a dot in front and a slash after it.
		start(18, "");
		Uri tree = DocumentsContract.buildTreeDocumentUri(DocumentsStub.AUTHORITY, "primary:Download/imgs");
		choose(Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
		assertEquals("." + tree + "/", activity.InputString);

		// "IMG_0001 (2).JPG" is not in the tree yet, but slot 38 still answers "1", and slot 37
		// copies IMG_0001.JPG's bytes into ._tmpImg_. Once the exact name exists, its own bytes
		// are copied. IMG_0002.JPG has no match and answers "0".
		activity.setMsg("IMG_0001 (2).JPG", 36);
		activity.setMsg(tree.toString(), 38);
		assertEquals("1", activity.InputUString);
		activity.setMsg(tree.toString(), 37);
		assertEquals(appFolder + "/._tmpImg_", activity.InputString);
		assertEquals("jpeg", read("Download/9VAe/._tmpImg_"));
		document("Download/imgs/IMG_0001 (2).JPG", "copy");
		activity.setMsg(tree.toString(), 37);
		assertEquals("copy", read("Download/9VAe/._tmpImg_"));

		activity.setMsg("IMG_0002.JPG", 36);
		activity.setMsg(tree.toString(), 38);
		assertEquals("0", activity.InputUString);
	}
}
