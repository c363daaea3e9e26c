/*
 * A callback through which TimeSync pushes each new offset to the event layer, where proof times
 * left at 0 get filled in.
 */
package com.letv.tvos.statistics.util;

/**
 * Told by TimeSync after each server time reply: the adjusted current time and the offset now in
 * use (server minus device clock, ms).
 */
public interface TimeSyncListener {
    void adjustOffset(long proofTime, long timeDifference);
}
