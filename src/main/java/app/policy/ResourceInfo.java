package app.policy;

/**
 * Where the text of a configured element comes from: a resource id and the resource file that
 * holds it.
 */
public class ResourceInfo {
	private String resourceId;
	private String resourceFileName;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceFileName(String resourceFileName) {
		this.resourceFileName = resourceFileName;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
}
