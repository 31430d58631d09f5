package app.policy;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the pull parsers. readXML walks the document and hands every event to processXml.
 * While an element is open its name is on the path, so at its START_TAG and at its END_TAG
 * isCurrentPath matches the full path from the root down to that element. getText returns the
 * text read so far inside the current element (all of it at the END_TAG).
 */
public abstract class XmlParserBase {
	private final ArrayList<String> path = new ArrayList<String>();
	private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();

	/**
	 * Called once for each event of the document. Returning false ends the reading.
	 */
	protected abstract boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException;

	/**
	 * Reads the whole document, or up to the event where processXml returns false. A malformed
	 * document throws XmlPullParserException from the point where it breaks.
	 */
	public void readXML(InputStream input) throws IOException, XmlPullParserException {
		path.clear();
		texts.clear();
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(input, null);
		int eventType = parser.getEventType();
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				path.add(parser.getName());
				texts.add(new StringBuilder());
			} else if (eventType == XmlPullParser.TEXT && !texts.isEmpty()) {
				texts.get(texts.size() - 1).append(parser.getText());
			}
			boolean continueReading = processXml(parser);
			if (eventType == XmlPullParser.END_TAG && !path.isEmpty()) {
				path.remove(path.size() - 1);
				texts.remove(texts.size() - 1);
			}
			if (!continueReading || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * True when the open elements are exactly these, from the root down. A null entry matches any
	 * element name at its depth.
	 */
	protected boolean isCurrentPath(String[] elements) {
		return matchesPath(elements, false);
	}

	/**
	 * As isCurrentPath, with names compared ignoring case.
	 */
	protected boolean isCurrentPathIgnoresCase(String[] elements) {
		return matchesPath(elements, true);
	}

	private boolean matchesPath(String[] elements, boolean ignoreCase) {
		if (elements == null || elements.length != path.size()) {
			return false;
		}
		for (int i = 0; i < elements.length; i++) {
			String name = elements[i];
			if (name == null) {
				continue;
			}
			String open = path.get(i);
			if (ignoreCase ? !name.equalsIgnoreCase(open) : !name.equals(open)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text of the current element, as written (not trimmed); "" when it has none.
	 */
	protected String getText() {
		if (texts.isEmpty()) {
			return "";
		}
		return texts.get(texts.size() - 1).toString();
	}

	/**
	 * True when the current element names no resource (no ResourceID attribute), so the default
	 * value is to be used.
	 */
	protected boolean useDefaultResourceValue(XmlPullParser parser) {
		return parser.getAttributeValue(null, "ResourceID") == null;
	}
}
