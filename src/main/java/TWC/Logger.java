/*
 * Logs a message to standard output, prefixed with seconds and the remaining milliseconds since
 * the first call, and also appends it to an in-memory buffer.
 */
package TWC;

public final class Logger {
	private static long startTime = 0L;
	private static StringBuffer logBuffer = null;

	public static void log(String message) {
		message = message + "\n";
		long currentTime = System.currentTimeMillis();
		if (startTime == 0L) {
			// The first call fixes the time origin, so it logs an elapsed time of 0.
			startTime = currentTime;
		}
		long elapsed = currentTime - startTime;
		if (logBuffer == null) {
			logBuffer = new StringBuffer();
		}
		String output = new StringBuffer().append(elapsed / 1000L).append(".").append(elapsed % 1000L).append(":").append(message).toString();
		logBuffer.append(output);
		System.out.print(output);
	}
}
