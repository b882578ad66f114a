// Stand-in for ffmpeg-kit (see FFmpegKit): called once the command has ended.
package com.arthenica.ffmpegkit;

public interface ExecuteCallback {
	void apply(Session session);
}
