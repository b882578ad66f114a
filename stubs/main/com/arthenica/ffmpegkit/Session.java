// Stand-in for ffmpeg-kit (see FFmpegKit): one run of a command.
package com.arthenica.ffmpegkit;

public class Session {
	volatile ReturnCode returnCode;

	public ReturnCode getReturnCode() {
		return returnCode;
	}
}
