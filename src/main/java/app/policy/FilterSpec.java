package app.policy;

/**
 * The file-name spec under which the parsers and the notification stores name their files: a
 * DiagnosticTag by another name.
 */
public class FilterSpec extends DiagnosticTag {

	public FilterSpec(String name, String extension) {
		super(name, extension);
	}
}
