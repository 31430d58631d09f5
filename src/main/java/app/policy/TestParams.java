/*
 * Carries the resource type, timeouts and transfer sizes for one kind of speed test. The
 * three-argument constructor leaves both sizes at 0. Neither constructor sets downloadResource, so
 * it stays null until setDownloadResource is called.
 */
package app.policy;

import app.policy.SpeedTest.ResourceType;

public class TestParams {
	private String downloadResource;
	private int downloadSize;
	private long downloadTimeout;
	private ResourceType resourceType;
	private int uploadSize;
	private long uploadTimeout;
	
	public TestParams(ResourceType resourceType, long downloadTimeout, long uploadTimeout) {
		this.resourceType = resourceType;
		this.downloadTimeout = downloadTimeout;
		this.uploadTimeout = uploadTimeout;
	}

	public TestParams(ResourceType resourceType, long downloadTimeout, long uploadTimeout, int downloadSize, int uploadSize) {
		this.resourceType = resourceType;
		this.downloadTimeout = downloadTimeout;
		this.uploadTimeout = uploadTimeout;
		this.downloadSize = downloadSize;
		this.uploadSize = uploadSize;
	}

	public String getDownloadResource() {
		return downloadResource;
	}

	public long getDownloadTimeout() {
		return downloadTimeout;
	}

	public int getUploadSize() {
		return uploadSize;
	}

	public long getUploadTimeout() {
		return uploadTimeout;
	}

	public void setDownloadResource(String downloadResource) {
		this.downloadResource = downloadResource;
	}
}
