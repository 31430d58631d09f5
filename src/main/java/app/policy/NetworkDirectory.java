/*
 * Describes a network directory by id, file name, version, delimiter and geographic region. The
 * values are either passed to the five-argument constructor or, when only a file name is given,
 * filled in by parsing. In that case processXml reads the four attributes from the root element's
 * start tag and then returns false.
 */
package app.policy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NetworkDirectory extends XmlParserBase
{
    private String fileName;
    private String id;
    private String version;
    private String delimiter;
    private String geoRegion;
    private final String rootTag = "NetworkDirectory";
    private final String idAttr = "id";
    private final String versionAttr = "version";
    private final String geoRegionAttr = "geoRegion";
    private final String delimiterAttr = "delimiter";
    private final String rootPath[];

    public NetworkDirectory(String fileName)
    {
        rootPath = (new String[] {
            "NetworkDirectory"
        });
        this.fileName = fileName;
    }

    public NetworkDirectory(String id, String fileName, String version, String delimiter, String geoRegion)
    {
        super();
        rootPath = (new String[] {
            "NetworkDirectory"
        });
        this.fileName = fileName;
        this.id = id;
        this.version = version;
        this.delimiter = delimiter;
        this.geoRegion = geoRegion;
    }

    public String getDelimiter()
    {
        return delimiter;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getGeoRegion()
    {
        return geoRegion;
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Delimiter and region may be null. A parsed directory whose root lacks an id or version
     * attribute is invalid, because XmlPullParser returns null for an absent attribute.
     */
    public boolean isValid()
    {
        return (id != null) && (version != null) && (fileName != null);
    }

    // Stops parsing once the root element's attributes have been read.
    @Override
    protected boolean processXml(XmlPullParser xmlpullparser)
        throws XmlPullParserException
    {
        // Event type 2 is XmlPullParser.START_TAG; every other event returns true and leaves the
        // fields unchanged.
        if(xmlpullparser.getEventType() == 2 && isCurrentPath(rootPath))
        {
            id = xmlpullparser.getAttributeValue(null, "id");
            version = xmlpullparser.getAttributeValue(null, "version");
            delimiter = xmlpullparser.getAttributeValue(null, "delimiter");
            geoRegion = xmlpullparser.getAttributeValue(null, "geoRegion");
            return false;
        } else
        {
            return true;
        }
    }
}
