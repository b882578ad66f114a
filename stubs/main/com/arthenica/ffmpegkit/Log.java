// Stand-in for ffmpeg-kit (see FFmpegKit): one line of ffmpeg's output.
package com.arthenica.ffmpegkit;

public class Log {
	final String message;

	Log(String message) {
		this.message = message;
	}
}
