/*
 * Checks the launch done in set-up: start-up copies assets into the files folder, sets OutIsPC,
 * requests a permission and ends with -2. Mode 90 then ends with -2 unless a_autosave.eva is in
 * the app folder; when it is, OK returns its path.
 */
package com.evnetor.Packaging;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;

/** The launch and mode 246 run in HostedTest's set-up, as the engine starts them. */
public class StartTest extends HostedTest {

	@Test
	public void startCopiesAssetsThenOffersTheAutosave() throws Exception {
		// Set-up's mode 246 has already run, so these assertions read its result.
		assertEquals(-2, activity.InputEnd);
		assertTrue(new File(activity.getFilesDir(), "Localizable_zh.strings").exists());
		assertTrue(new File(activity.getFilesDir(), "stamp_eng.evd").exists());
		assertNotNull(activity.OutIsPC);
		assertNotNull(shadowOf(activity).getLastRequestedPermission());

		start(90, "");
		assertEquals(-2, activity.InputEnd);

		File autosave = new File(appFolder, "a_autosave.eva");
		assertTrue(autosave.createNewFile());
		start(90, "");
		click(BUTTON_POSITIVE);
		assertEquals(-1, activity.InputEnd);
		assertEquals(autosave.getAbsolutePath(), activity.InputString);
	}
}
