// Stand-in for ffmpeg-kit (see FFmpegKit): called for each line that ffmpeg prints.
package com.arthenica.ffmpegkit;

public interface LogCallback {
	void apply(Log log);
}
