/*
 * Takes wall-clock times at start and stop and returns them as an immutable Time; both stay 0
 * until their method runs.
 */
package com.galnovex.ma.platform.timer;

/**
 * 
 * <ul>
 * <li>计时器：一个界面从显示到离开的时间</li>
 * </ul>
 * 
 */
public class MaTimer {

	private long start;

	private long stop;

	public void start() {
		start = System.currentTimeMillis();
	}

	public void stop() {
		stop = System.currentTimeMillis();
	}

	public Time getTime() {
		return new Time(start, stop);
	}

	/**
	 * 开始、结束的时刻（毫秒）和时长
	 */
	public static class Time {

		private final long start;

		private final long stop;

		Time(long start, long stop) {
			this.start = start;
			this.stop = stop;
		}

		public long getStart() {
			return start;
		}

		public long getStop() {
			return stop;
		}

		/**
		 * A start of 1000 and a stop of 4500 give 3500; calling getTime before stop gives a
		 * negative value.
		 */
		public long getDuration() {
			return stop - start;
		}
	}
}
