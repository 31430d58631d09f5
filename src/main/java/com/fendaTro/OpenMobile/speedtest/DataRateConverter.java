package com.fendaTro.OpenMobile.speedtest;

/**
 * Converts a data rate in bits per second to values in kbps and mbps
 */
public class DataRateConverter {

	public static class DataRateValues {
		public double kbps = 0.0;
		public double mbps = 0.0;
		public double bps  = 0.0;
	}
	
	/**
	 * Steps are 1024-based: 2,097,152 bps gives 2048 kbps and 2 mbps.
	 */
	public static DataRateValues convert(double bitsPerSecond) {
		DataRateValues result = new DataRateValues();
		result.kbps = bitsPerSecond*(1/1024.0) ;
		result.bps = bitsPerSecond;
		result.mbps = result.kbps*(1/1024.0);
		return result;
	}
}
