/*
 * Checks upload to and download from the loopback PcReceiver on port 8080. Modes 108 and 109 post
 * to the address in slot 56, and mode 83 downloads a typed URL into the app folder. These finish
 * on another thread, so await polls until InputEnd leaves the starting mode, at most 200 times at
 * 50 ms.
 */
package com.evnetor.Packaging;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import com.evnetor.host.PcReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class TransferTest extends HostedTest {
	HttpServer receiver;
	File received;

	void receive() throws Exception {
		received = Files.createTempDirectory("received").toFile();
		receiver = PcReceiver.start(8080, received);
	}

	@After
	public void stop() {
		// Stopping frees port 8080 for the next test.
		if (receiver != null) receiver.stop(0);
	}

	void await(int mode) throws InterruptedException {
		for (int i = 0; i < 200 && activity.InputEnd == mode; i++) Thread.sleep(50);
	}

	String upload(int mode, String path) throws Exception {
		start(mode, path);
		await(mode);
		assertEquals(-2, activity.InputEnd);
		return activity.InputString;
	}

	@Test
	public void uploadPostsTheFileToTheReceiver() throws Exception {
		receive();
		File file = new File(appFolder, "a.eva");
		Files.writeString(file.toPath(), "drawing");
		activity.setMsg("http://127.0.0.1 #PC", 56);
		// The receiver's answer comes back after "#200:", and 7 bytes is the length of "drawing".
		// Mode 109 posts no file. A missing file or a stopped receiver gives the exception's
		// simple name.
		assertEquals("#200:stored a.eva 7 bytes\n", upload(108, file.getPath()));
		assertEquals("drawing", Files.readString(new File(received, "a.eva").toPath()));
		assertEquals("#200:nothing stored\n", upload(109, ""));
		assertEquals("FileNotFoundException", upload(108, appFolder + "/none.eva"));
		receiver.stop(0);
		assertEquals("IOException", upload(109, ""));
	}

	String download(String url) throws Exception {
		start(83, "");
		activity.EditView.setText(url);
		click(BUTTON_POSITIVE);
		await(83);
		return activity.InputString;
	}

	@Test
	public void downloadSavesTheUrlInTheAppFolder() throws Exception {
		receive();
		Files.writeString(new File(received, "pic.png").toPath(), "png");
		assertEquals(appFolder + "/pic.png", download("http://127.0.0.1:8080/pic.png"));
		assertEquals(-1, activity.InputEnd);
		// A second download of the same name gets a "1" in front instead of overwriting.
		assertEquals(appFolder + "/1pic.png", download("http://127.0.0.1:8080/pic.png"));
		assertEquals("png", Files.readString(new File(appFolder, "1pic.png").toPath()));

		// A 404 gives "Exception" and -2; a URL without a scheme gives MalformedURLException.
		assertEquals("Exception", download("http://127.0.0.1:8080/none.png"));
		assertEquals(-2, activity.InputEnd);
		assertEquals("MalformedURLException", download("pic.png"));
	}
}
