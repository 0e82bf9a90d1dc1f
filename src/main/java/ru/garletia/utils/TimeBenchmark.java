/*
 * Measures wall-clock milliseconds; stop must follow start and overwrites the stored time.
 */
package ru.garletia.utils;

public class TimeBenchmark {
	private long time;

	public void start() {
		time = System.currentTimeMillis();
	}

	public long stop() {
		time = System.currentTimeMillis() - time;
		return time;
	}
}
