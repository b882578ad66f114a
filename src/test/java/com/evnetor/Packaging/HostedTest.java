/*
 * Gives each hosted test a running QvaeInput: before every test it launches the launcher activity
 * through Host, runs start-up mode 246 and fills the label slots. start, click and dialog then
 * drive the latest AlertDialog, and each step idles the main looper so that work the dialog posts
 * has run before the test asserts.
 */
package com.evnetor.Packaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.evnetor.host.Host;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches QvaeInput in the host and runs its start-up mode and labels as the engine does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	QvaeInput activity;
	File appFolder;

	@Before
	public void launch() throws Exception {
		activity = (QvaeInput) Host.launch();
		start(246, "");
		String[] labels = {"Yes", "No", "Cancel", "Close", "New folder", "Up", "Download", "Old", "From file"};
		int[] fields = {7, 8, 9, 20, 22, 23, 30, 31, 32};
		// Labels and slots pair by position, so "Up" goes to slot 23.
		for (int i = 0; i < labels.length; i++) activity.setMsg(labels[i], fields[i]);
		appFolder = new File(Environment.getExternalStorageDirectory(), "Download/9VAe");
	}

	void start(int mode, String str) {
		activity.InputEnd = mode;
		activity.StartInputStringDialog(str);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
