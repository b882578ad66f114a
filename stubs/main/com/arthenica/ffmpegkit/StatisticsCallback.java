// Stand-in for ffmpeg-kit (see FFmpegKit): the stand-in gathers no statistics, so it never calls this.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
	void apply(Statistics statistics);
}
