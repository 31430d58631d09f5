package app.policy;

import java.io.File;

/**
 * Names a configuration file by its base name and extension, e.g. ("GlobalCMPolicy", "XML") for
 * GlobalCMPolicy.xml. The base name is matched exactly; the extension in any case.
 */
public class DiagnosticTag {
	private final String name;
	private final String extension;

	public DiagnosticTag(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	/**
	 * The file name with the extension in lower case, e.g. "GlobalCMPolicy.xml".
	 */
	public String getFullFilename() {
		return name + "." + extension.toLowerCase();
	}

	/**
	 * Looks in the folder for this file, whatever the case of its extension. Returns null when the
	 * folder holds no such file.
	 */
	public File searchIgnoringExtnCase(String directory) {
		if (directory == null) {
			return null;
		}
		File[] files = new File(directory).listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			String fileName = file.getName();
			int dot = fileName.lastIndexOf('.');
			if (dot > 0 && file.isFile() && fileName.substring(0, dot).equals(name)
					&& fileName.substring(dot + 1).equalsIgnoreCase(extension)) {
				return file;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getFullFilename();
	}
}
