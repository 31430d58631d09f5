/*
 * Holds the outcome of one speed test: the statistics, the test mode, whether a user triggered it,
 * the connection record tested, the start and end times, and a status code. All fields are final
 * and are set only by the constructor. getTestType turns the mode into a small integer code.
 */
package com.sollevel.events;

import app.wifi.core.SpeedTestMode;
import app.speedtest.TestStats;
import connection.ConnectionRecord;

public class OMSpeedTestCompleteEvent extends OMEvent {
    
    private final SpeedTestMode testMode;
    private final TestStats speedTestStats;
    private final boolean userTriggered;
    private final ConnectionRecord network;
    
    private final long startTime;
    private final long endTime;
    private final int statusCode;
    
    /**
     * Arguments arrive in a different order from the field declarations: stats, user flag, mode,
     * record, start, end, status. Because startTime and endTime are adjacent longs, swapping them
     * at a call site still compiles.
     */
    public OMSpeedTestCompleteEvent(TestStats smcSpeedTestStats, boolean isUserTriggered, 
			SpeedTestMode smcSpeedTestMode, ConnectionRecord network, long startTime, long endTime, int statusCode) {
        super();
        this.speedTestStats = smcSpeedTestStats;
        this.testMode = smcSpeedTestMode;
        this.userTriggered = isUserTriggered;
        this.network = network;
        this.endTime = endTime;
        this.statusCode = statusCode;
        this.startTime = startTime;
    }

	public long getEndTime() 
	{
		return this.endTime;
	}

	public boolean getIsUserTriggered() 
	{
		return this.userTriggered;
	}
	
	public ConnectionRecord getNetwork()
	{
	    return this.network;
	}

	public TestStats getSMCSpeedTestStats() {
		return this.speedTestStats;
	}

	public long getStartTime() 
	{
		return this.startTime;
	}
	
	public int getStatusCode() 
	{
	    return this.statusCode;
	}
	
	public SpeedTestMode getTestMode()
	{
	    return this.testMode;
	}
	
	/**
	 * LATENCY_ONLY gives 0 and MINI_TEST gives 1. Every other mode, including a null testMode,
	 * falls through to 2, because comparing with == never throws on null.
	 */
	public int getTestType()
	{
	    if (this.testMode == SpeedTestMode.LATENCY_ONLY)
	        return 0;
	    if (this.testMode == SpeedTestMode.MINI_TEST)
	        return 1;
	    else
	        return 2;
	}
}
