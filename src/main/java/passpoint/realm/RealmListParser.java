/*
 * Collects the text of each NAIRealm and RCOI element into the owning codec's lists at that
 * element's end tag.
 */
package passpoint.realm;

import app.policy.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class RealmListParser extends XmlParserBase
{
	RealmListParser(RealmListCodec owner)
	{
		this.owner = owner;
	}
	
	final RealmListCodec owner;

	/*
	 * This method gets called after the XmlParser has parsed an element
	 */
	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException
	{
		int eType = parser.getEventType();
		
		if (eType == XmlPullParser.END_TAG) 
		{
			String tag = parser.getName();
			// End events without a tag name are ignored.
			if (tag == null)
				return true;
			
			if (isCurrentPath(RealmListCodec.realmListPath))
			{
				// Appends to the codec's list, which is never cleared, so repeated parses with one
				// codec keep adding to the same list.
				owner.realms.add(getText());
			}
			
			else if (isCurrentPath(RealmListCodec.rcoiListPath))
			{
				owner.rcois.add(getText());
			}
		}
	
		return true;
	}
}
