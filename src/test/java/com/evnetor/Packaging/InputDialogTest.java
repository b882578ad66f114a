/*
 * Drives QvaeInput's text-input dialogs through their buttons and checks what each mode leaves in
 * InputEnd and InputString: typed text, a new folder in the app folder, stored export settings,
 * yes/no answers and paged help.
 */
package com.evnetor.Packaging;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.Test;

public class InputDialogTest extends HostedTest {

	@Test
	public void textInputReturnsTypedTextOrCancels() {
		// Slot 2's value comes back in Input2String after OK.
		activity.setMsg("7", 2);
		start(11, "3");
		activity.EditView.setText("12");
		click(BUTTON_POSITIVE);
		// In this test -1 follows the positive button and -2 follows the negative one.
		assertEquals(-1, activity.InputEnd);
		assertEquals("12", activity.InputString);
		assertEquals("7", activity.Input2String);

		start(1, "abc");
		click(BUTTON_NEGATIVE);
		assertEquals(-2, activity.InputEnd);
	}

	@Test
	public void emptyTextOfMode62OffersNoOk() {
		// Mode 62 hides OK while the start text is empty and shows it once there is text.
		start(62, "");
		assertEquals(View.GONE, dialog().getButton(BUTTON_POSITIVE).getVisibility());
		start(62, "x");
		assertEquals(View.VISIBLE, dialog().getButton(BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void newFolderIsMadeInTheAppFolder() {
		start(244, "");
		activity.EditView.setText("sub");
		click(BUTTON_POSITIVE);
		assertEquals(-1, activity.InputEnd);
		// The folder name comes back with a colon in front; OK with no name gives an empty
		// InputString.
		assertEquals(":sub", activity.InputString);
		assertTrue(new File(appFolder, "sub").isDirectory());

		start(244, "");
		click(BUTTON_POSITIVE);
		assertEquals("", activity.InputString);
	}

	@Test
	public void exportSettingsAreStoredAndGiveTheOutputPath() throws Exception {
		String[] values = {"640", "480", "-1", "2400", "1"};
		// Slots 10 to 14 take the five settings in order, so "640" goes to slot 10 and "1" to slot
		// 14.
		for (int i = 0; i < values.length; i++) activity.setMsg(values[i], 10 + i);
		start(73, "out.mp4");
		// From these settings the fourth field shows "???" and the check box starts ticked.
		assertEquals("???", activity.Edit4.getText().toString());
		assertTrue(activity.ChkBox.isChecked());
		activity.Edit2View.setText("320");
		activity.Edit4.setText("500");
		click(BUTTON_POSITIVE);
		assertEquals(-1, activity.InputEnd);
		// OK joins the start text to the app folder and stores the edited width and fourth field.
		assertEquals(appFolder + "/out.mp4", activity.InputString);
		assertEquals("320", activity.OutWidth);
		assertEquals("500", activity.Out100xSec);

		File tmp = new File(appFolder, "__tmp_");
		tmp.mkdirs();
		assertTrue(new File(tmp, "frame1.png").createNewFile());
		// Mode 74 empties the __tmp_ folder under the app folder on OK; one frame file is enough
		// to check it.
		start(74, "frames");
		click(BUTTON_POSITIVE);
		assertEquals(0, tmp.list().length);
	}

	@Test
	public void yesNoAndAlertsAnswerAsSet() {
		// Mode 240 answers "Y" plus the start text on the positive button and "0" on the negative
		// one; mode 242 gives "-1" on the neutral button; mode 250 gives "1" on the negative
		// button and still ends with -1.
		start(240, "abc");
		click(BUTTON_POSITIVE);
		assertEquals("Yabc", activity.InputString);
		start(240, "abc");
		click(BUTTON_NEGATIVE);
		assertEquals("0", activity.InputString);
		start(242, "abc");
		click(BUTTON_NEUTRAL);
		assertEquals("-1", activity.InputString);
		start(250, "abc");
		click(BUTTON_NEGATIVE);
		assertEquals("1", activity.InputString);
		assertEquals(-1, activity.InputEnd);
	}

	@Test
	public void helpPagesThroughWithoutClosing() throws Exception {
		// Slot 21 holds the help base URL and page names are appended to it, which gives the
		// double slash below.
		activity.setMsg("file:///help/", 21);
		start(85, "");
		assertEquals("file:///help/_intro.html", shadowOf(activity.webView).getLastLoadedUrl());
		// Two neutral presses step forward to scl02, and the positive press steps back to scl01
		// with the dialog still open. Only the negative press closes it.
		click(BUTTON_NEUTRAL);
		click(BUTTON_NEUTRAL);
		assertEquals("file:///help//scl02.html", shadowOf(activity.webView).getLastLoadedUrl());
		click(BUTTON_POSITIVE);
		assertEquals("file:///help//scl01.html", shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(dialog().isShowing());
		click(BUTTON_NEGATIVE);
		assertEquals(-2, activity.InputEnd);
		assertFalse(dialog().isShowing());

		assertTrue(new File(appFolder, "a.eva").createNewFile());
		// Mode 103 ends at once with -2 and gives the app folder path with a trailing slash.
		start(103, "");
		assertEquals(-2, activity.InputEnd);
		assertEquals(appFolder + "/", activity.InputString);
	}
}
