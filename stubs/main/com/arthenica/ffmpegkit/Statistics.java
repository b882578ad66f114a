// Stand-in for ffmpeg-kit (see FFmpegKit): encoding statistics, none of which the app reads.
package com.arthenica.ffmpegkit;

public class Statistics {
}
