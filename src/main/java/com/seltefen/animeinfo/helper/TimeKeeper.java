/*
 * Measures one interval at a time in milliseconds through a single shared instance: start records
 * the time, stop computes and logs the elapsed time, and getTime returns the last result, which is
 * 0 before any stop.
 */
package com.seltefen.animeinfo.helper;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class TimeKeeper {

    private static TimeKeeper timeKeeper = null;
    private Long startTime = 0l;
    private Long measuredTime = 0l;

    private TimeKeeper() {
    }

    public static TimeKeeper getInstance() {
        if (timeKeeper == null)
            timeKeeper = new TimeKeeper();
        return timeKeeper;
    }

    public void start() {
        startTime = System.nanoTime();
    }

    public void stop() {
        // convert truncates, so a start at 5,000,000 ns and a stop at 12,500,000 ns give 7,500,000
        // ns, which becomes 7 ms.
        measuredTime = TimeUnit.MILLISECONDS.convert(System.nanoTime() - startTime, TimeUnit.NANOSECONDS);
        Log.i("TIMEKEEPER TIME", measuredTime.toString());
    }

    public Long getTime() {
        return measuredTime;
    }

}
