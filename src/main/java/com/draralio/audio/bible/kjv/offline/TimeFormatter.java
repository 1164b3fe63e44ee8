package com.draralio.audio.bible.kjv.offline;

/**
 * Formats a playback position or duration in milliseconds as "m:ss", or "h:mm:ss" from one hour
 * on, for the player screens' time labels.
 */
public final class TimeFormatter
{
    private TimeFormatter()
    {
    }

    public static String format(int millis)
    {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0)
        {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
