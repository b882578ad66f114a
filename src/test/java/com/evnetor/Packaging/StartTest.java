package com.evnetor.Packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.evnetor.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startCopiesAssetsThenOffersTheAutosave() throws Exception {
		QvaeInput activity = (QvaeInput) Host.launch();
		activity.InputEnd = 246;
		activity.StartInputStringDialog("");
		assertEquals(-2, activity.InputEnd);
		assertTrue(new File(activity.getFilesDir(), "Localizable_zh.strings").exists());
		assertTrue(new File(activity.getFilesDir(), "stamp_eng.evd").exists());
		assertNotNull(activity.OutIsPC);
		assertNotNull(shadowOf(activity).getLastRequestedPermission());

		activity.InputEnd = 90;
		activity.StartInputStringDialog("");
		assertEquals(-2, activity.InputEnd);

		File autosave = new File(Environment.getExternalStorageDirectory(), "Download/9VAe/a_autosave.eva");
		assertTrue(autosave.createNewFile());
		activity.setMsg("Yes", 7);
		activity.setMsg("No", 8);
		activity.InputEnd = 90;
		activity.StartInputStringDialog("");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, activity.InputEnd);
		assertEquals(autosave.getAbsolutePath(), activity.InputString);
	}
}
