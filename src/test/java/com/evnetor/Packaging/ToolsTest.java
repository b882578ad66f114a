/*
 * Checks tool commands sent through setMsg: ffmpeg conversion in slot 54, free names in slot 55,
 * text-to-speech in slots 60 to 69, a media scan and Shift_JIS/UTF-8 conversion. The results come
 * back in fields such as RetFFmpg, RetDelete and RetTTS.
 */
package com.evnetor.Packaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ToolsTest extends HostedTest {

	int convert(String command) throws InterruptedException {
		activity.setMsg(command, 54);
		// RetFFmpg is 0 while the run goes on; the loop polls up to 600 times at 50 ms, so 30 s in
		// all.
		assertEquals(0, activity.RetFFmpg);
		for (int i = 0; i < 600 && activity.RetFFmpg == 0; i++) Thread.sleep(50);
		return activity.RetFFmpg;
	}

	@Test
	public void conversionRunsFfmpeg() throws Exception {
		File out = new File(appFolder, "tone out.wav");
		// A successful run gives 1 and a failed one (missing input) gives -1; the quotes keep a
		// path with a blank as one argument.
		assertEquals(1, convert("-y -f lavfi -i sine=duration=0.1 \"" + out + "\""));
		assertTrue(out.length() > 0);
		assertEquals(-1, convert("-y -i '" + appFolder + "/none.wav' '" + out + "'"));
	}

	@Test
	public void freeNameIsTheFirstUnusedNumber() throws Exception {
		File taken = new File(appFolder, "b.png");
		// While the name is free the answer is "", and an existing file is deleted first. A
		// non-empty folder cannot be freed, and b(1).png is taken, so the answer is b(2).png.
		activity.setMsg(taken.getPath(), 55);
		assertEquals("", activity.RetDelete);
		assertTrue(taken.createNewFile());
		activity.setMsg(taken.getPath(), 55);
		assertEquals("", activity.RetDelete);
		assertFalse(taken.exists());

		assertTrue(new File(taken, "undeletable").mkdirs());
		assertTrue(new File(appFolder, "b(1).png").createNewFile());
		activity.setMsg(taken.getPath(), 55);
		assertEquals(appFolder + "/b(2).png", activity.RetDelete);
	}

	@Test
	public void speechWritesSpeaksAndStops() {
		// The second slot 60 call shuts down the engine that the first one made.
		activity.setMsg("", 60);
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		activity.setMsg("", 60);
		assertTrue(shadowOf(first).isShutdown());
		// Slot 61 writes __9vatalk_.wav only after the engine reports a successful init.
		activity.setMsg("hello", 61);
		File wav = new File(appFolder, "__9vatalk_.wav");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNull(shadowOf(tts).getLastSynthesizeToFile());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(wav, shadowOf(tts).getLastSynthesizeToFile());
		assertTrue(wav.exists());
		// Slot 65 speaks and sets RetTTS to 1. Slot 68 shuts the engine down, after which slot 67
		// reads 0. Slot 69 deletes the wav.
		activity.setMsg("good day", 65);
		assertEquals(1, activity.RetTTS);
		assertEquals("good day", shadowOf(tts).getLastSpokenText());
		activity.setMsg("", 68);
		assertTrue(shadowOf(tts).isShutdown());
		activity.setMsg("", 67);
		assertEquals(0, activity.RetTTS);
		activity.setMsg("", 69);
		assertFalse(wav.exists());

		// Slot 66 makes a new engine. Slot 67 reads 1 while init is pending and 0 after an init
		// error, with nothing spoken.
		activity.setMsg("again", 66);
		assertEquals(1, activity.RetTTS);
		activity.setMsg("", 67);
		assertEquals(1, activity.RetTTS);
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
		activity.setMsg("", 67);
		assertEquals(0, activity.RetTTS);
		assertNull(shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void mediaScanAndTextEncoding() throws Exception {
		activity.setMsg(appFolder + "/a.png", 0);
		// The command name MediaScanner scans the slot 0 path and ends with InputEnd 0.
		activity.StartInputStringDialog("MediaScanner");
		assertEquals(0, activity.InputEnd);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(appFolder + "/a.png"));

		byte[] sjis = "日本語".getBytes("Shift_JIS");
		// The bytes from setByte are decoded into OutUTF8, and AgUTF82SJIS encodes slot 0 back to
		// the same bytes.
		activity.setByte(sjis);
		activity.StartInputStringDialog("AgSJIS2UTF8");
		assertEquals("日本語", activity.OutUTF8);
		activity.setMsg("日本語", 0);
		activity.StartInputStringDialog("AgUTF82SJIS");
		assertArrayEquals(sjis, activity.OutSJIS);
	}
}
