// Stand-in for ffmpeg-kit (see FFmpegKit): the exit status of ffmpeg.
package com.arthenica.ffmpegkit;

public class ReturnCode {
	private final int value;

	ReturnCode(int value) {
		this.value = value;
	}

	public boolean isSuccess() {
		return value == 0;
	}
}
