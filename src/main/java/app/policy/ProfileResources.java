package app.policy;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The resource list that the provisioning server answers to a profile request:
 *
 * <pre>
 * &lt;UpdateResponse&gt;
 *     &lt;Resource type="profile" name="Profile.zip" url="..."/&gt;
 *     &lt;Resource type="directory" name="Directory.zip" url="..."/&gt;
 * &lt;/UpdateResponse&gt;
 * </pre>
 *
 * An UpdateResponse without Resource elements means there is nothing new. A relative url is
 * resolved against the base URL given to the constructor.
 */
public class ProfileResources {

    /**
     * One downloadable resource. The file name defaults to the last part of its URL path.
     */
    public static class Resource {
        private final String type;
        private final String url;
        private final String fileName;

        Resource(String type, String url, String fileName) {
            this.type = type;
            this.url = url;
            this.fileName = fileName;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }
    }

    private final List<Resource> resources = new ArrayList<Resource>();
    private boolean valid;

    public ProfileResources(String baseUrl, String data) {
        parse(baseUrl == null ? "" : baseUrl, data);
    }

    private void parse(String baseUrl, String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("UpdateResponse".equals(parser.getName())) {
                        valid = true;
                    } else if (valid && "Resource".equals(parser.getName())) {
                        String type = parser.getAttributeValue(null, "type");
                        String url = parser.getAttributeValue(null, "url");
                        String name = parser.getAttributeValue(null, "name");
                        if (url != null && url.length() > 0) {
                            if (!url.contains("://")) {
                                url = baseUrl + url;
                            }
                            if (name == null || name.length() == 0) {
                                String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
                                name = path.substring(path.lastIndexOf('/') + 1);
                            }
                            resources.add(new Resource(type == null ? "" : type, url, name));
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            valid = false;
            resources.clear();
        }
    }

    private boolean hasType(String type) {
        for (Resource resource : resources) {
            if (type.equalsIgnoreCase(resource.getType())) {
                return true;
            }
        }
        return false;
    }

    public List<Resource> getResourceList() {
        return resources;
    }

    public boolean hasDirectory() {
        return hasType("directory");
    }

    public boolean hasPolicy() {
        return hasType("policy");
    }

    public boolean hasProfile() {
        return hasType("profile");
    }

    public boolean isValid() {
        return valid;
    }
}
