/*
 * Reports a VPN action as one of three types. The first constructor records a connection START
 * with the VPN info, a success flag and a failure reason, and leaves the duration and byte counts
 * at 0. The second records an UPDATE or an END with the duration and byte counts, and leaves
 * vpnInfo and failureReason null and connectionSuccess false.
 */
package com.sollevel.events;

import app.wifi.core.autoconnect.vpn.VpnInfo;

public class OMVpnActionEvent extends OMEvent {
	private final VpnActionType actionType;
	private boolean connectionSuccess = false;
	private double duration;
	private double bytesRx;
	private double bytesTx;
	private VpnInfo vpnInfo;
	private String failureReason;
	
	/**
	 * Constructor for connection start / failure
	 */
	public OMVpnActionEvent(VpnInfo vpnInfo, boolean conSuccess, String failureReason) {
		this.vpnInfo = vpnInfo;
		this.connectionSuccess = conSuccess;
		this.failureReason = failureReason;
		this.actionType = VpnActionType.START;
	}
	
	/**
	 * Constructor for duration / bytes updates
	 */
	public OMVpnActionEvent(double duration, double bytesRx, double bytesTx, boolean isEnded) {
		this.duration = duration;
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
        // For example, isEnded true gives END, and false gives UPDATE for an interim report.
        this.actionType = isEnded ? VpnActionType.END : VpnActionType.UPDATE;
	}

	public VpnActionType getActionType() {
		return actionType;
	}

	public boolean isConnectionSuccess() {
		return connectionSuccess;
	}

	public double getDuration() {
		return duration;
	}

	public double getBytesRx() {
		return bytesRx;
	}

	public double getBytesTx() {
		return bytesTx;
	}

	public VpnInfo getVpnInfo() {
		return vpnInfo;
	}

	public String getFailureReason() {
		return failureReason;
	}
	
	/**
	 * START comes from the first constructor, while UPDATE and END come from the second.
	 */
	public enum VpnActionType {START, UPDATE, END};
}
