/*
 * Chooses Mbps when the rate is at least 1 Mbps and Kbps otherwise. getUnit stays empty until
 * getDataRate has been called, so getDataRate must be called first.
 */
package com.fendaTro.OpenMobile.speedtest;

import com.fendaTro.OpenMobile.speedtest.DataRateConverter.DataRateValues;

public class DataRateFormatter {
	private final String mbpsLabel = "Mbps";
	private final String kbpsLabel = "Kbps";
	private DataRateValues rates;
	private String unit;
	public DataRateFormatter(DataRateValues rates) {
		this.rates = rates;
		unit = "";
	}
	
	public double getDataRate() {
		if (rates.mbps >= 1.0) {
			unit = mbpsLabel;
			return rates.mbps;
		} else {
			unit = kbpsLabel;
			return rates.kbps;
		}
	}
	
	public String getUnit() {
		return unit;
	}
}
