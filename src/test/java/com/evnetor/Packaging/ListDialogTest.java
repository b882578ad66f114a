/*
 * Checks the file-list dialogs: which rows the save, open and type-filtered lists show for files
 * in the app, Download and old folders, and what a picked row or OK returns. files makes the test
 * files, rows reads the shown items and pick taps one item and asserts the -1 ending.
 */
package com.evnetor.Packaging;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListDialogTest extends HostedTest {
	File download = new File(Environment.getExternalStorageDirectory(), "Download");
	File oldFolder = new File(Environment.getExternalStorageDirectory(), "9VAe");

	void files(File folder, String... names) throws Exception {
		for (String name : names) {
			// Parent folders are made first, so "sub/c.svg" also creates sub.
			new File(folder, name).getParentFile().mkdirs();
			new File(folder, name).createNewFile();
		}
	}

	String[] rows() {
		CharSequence[] items = shadowOf(dialog()).getItems();
		List<String> rows = new ArrayList<>();
		// Empty items are dropped from the result, while pick's index is the item's raw position
		// in the dialog.
		for (CharSequence item : items) if (item.length() > 0) rows.add(item.toString());
		return rows.toArray(new String[0]);
	}

	String pick(int mode, String str, int row) {
		start(mode, str);
		shadowOf(dialog()).clickOnItem(row);
		idle();
		assertEquals(-1, activity.InputEnd);
		return activity.InputString;
	}

	@Test
	public void saveAsListsFoldersAndSavesWhereItBrowses() throws Exception {
		files(appFolder, "a.eva", "b.txt", "sub/c.svg");
		activity.setMsg("Save", 0);
		start(17, "");
		// b.txt is not listed; the sub folder shows as "-> sub/", row 0 is "From file" and the
		// Download section comes last.
		assertArrayEquals(new String[] {"From file", "New folder", "-> sub/", "a.eva", "Download"}, rows());
		activity.EditView.setText("new.eva");
		click(BUTTON_POSITIVE);
		assertEquals(appFolder + "/new.eva", activity.InputString);

		// Row 1 ("New folder") gives "::mkdir", row 2 the sub folder gives ":sub", and row 4
		// ("Download") gives ":/".
		assertEquals("::mkdir", pick(17, "", 1));
		assertEquals(":sub", pick(17, "", 2));
		assertEquals(":/", pick(17, "", 4));

		activity.setMsg("x.eva", 2);
		// Starting at ":sub" lists "Up" and c.svg. OK saves slot 2's name there, and the Up row
		// gives ":..updir".
		start(17, ":sub");
		assertArrayEquals(new String[] {"From file", "Up", "c.svg"}, rows());
		click(BUTTON_POSITIVE);
		assertEquals(appFolder + "/sub/x.eva", activity.InputString);
		assertEquals(":..updir", pick(17, ":sub", 1));

		// Mode 84 with ":/" saves slot 2's name into Download instead.
		start(84, ":/");
		click(BUTTON_POSITIVE);
		assertEquals(download + "/x.eva", activity.InputString);
	}

	@Test
	public void openListPicksSameNamedFilesBySection() throws Exception {
		files(appFolder, "a.eva", "a_autosave.eva");
		files(download, "a.eva");
		files(oldFolder, "a.eva");
		List<File> handed = new ArrayList<>();
		activity.setOnFileListDialogListener(handed::add);
		activity.setMsg("Open", 0);
		start(16, "");
		// Each section lists its own a.eva, and a_autosave.eva is not shown.
		assertArrayEquals(new String[] {"From file", "a.eva", "Download", "a.eva", "Old", "a.eva"}, rows());
		assertEquals(appFolder + "/a.eva", pick(16, "", 1));
		assertEquals(":/", pick(16, "", 2));
		assertEquals(download + "/a.eva", pick(16, "", 3));
		assertEquals(oldFolder + "/a.eva", pick(16, "", 5));
		// The ":/" pick hands nothing to the listener, so index 2 holds the file from row 5.
		assertEquals(new File(oldFolder, "a.eva"), handed.get(2));
	}

	@Test
	public void openListsFilterByType() throws Exception {
		files(appFolder, "a.eva", "b.WAV", "c.mp3", "d.JPG", "e.wmf");
		activity.setMsg("Open", 0);
		activity.setMsg("Nothing", 24);
		// Extensions match in any case; the rows are sorted because their order is not checked.
		start(19, "");
		String[] rows = rows();
		Arrays.sort(rows);
		assertArrayEquals(new String[] {"From file", "b.WAV", "c.mp3"}, rows);
		// Mode 18 lists only the image and mode 21 only the .wmf file.
		start(18, "");
		assertArrayEquals(new String[] {"From file", "d.JPG"}, rows());
		start(21, "");
		assertArrayEquals(new String[] {"From file", "e.wmf"}, rows());
		// Mode 20 in the Download section, which holds none of these files, titles the dialog with
		// slot 24's text.
		start(20, ":/");
		assertEquals("Nothing", shadowOf(dialog()).getTitle().toString());
	}
}
