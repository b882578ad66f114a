// Stand-in for ffmpeg-kit, which no registry here serves: runs the command with the machine's
// ffmpeg executable on a thread of its own and reports its exit status and output lines.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

	public static Session executeAsync(final String command, final ExecuteCallback executeCallback,
			final LogCallback logCallback, final StatisticsCallback statisticsCallback) {
		final Session session = new Session();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 1;
				try {
					List<String> args = splitArguments(command);
					args.add(0, "ffmpeg");
					Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
					process.getOutputStream().close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = reader.readLine()) != null; ) {
						if (logCallback != null) logCallback.apply(new Log(line));
					}
					code = process.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
				session.returnCode = new ReturnCode(code);
				if (executeCallback != null) executeCallback.apply(session);
			}
		}).start();
		return session;
	}

	/** Splits at blanks; a part in single or double quotes stays one argument, without its quotes. */
	static List<String> splitArguments(String command) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = null;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0 && c == quote) {
				quote = 0;
			} else if (quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
				if (arg == null) arg = new StringBuilder();
			} else if (quote == 0 && Character.isWhitespace(c)) {
				if (arg != null) args.add(arg.toString());
				arg = null;
			} else {
				if (arg == null) arg = new StringBuilder();
				arg.append(c);
			}
		}
		if (arg != null) args.add(arg.toString());
		return args;
	}
}
