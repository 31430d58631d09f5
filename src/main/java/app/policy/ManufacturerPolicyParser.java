/*
 * Builds a list of ManufacturerRule objects from the CMPolicy/ProbeConfig/ExcludeModels section of
 * an XML document as start and end tags arrive. A Manufacturer start tag opens a rule held in
 * currentManufacturer. A Models start tag opens a fresh list, and each Model start tag appends a
 * ModelRule to it. The Models end tag hands that list to the open rule, and the Manufacturer end
 * tag moves the rule into manufacturers, which getManufacturers returns.
 */
package app.policy;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.device.StringUtils;
import app.network.policy.ManufacturerPolicy.ManufacturerRule;
import app.network.policy.ManufacturerPolicy.ManufacturerRule.ModelRule;

public class ManufacturerPolicyParser extends XmlParserBase {
	private static final String[] manufacturerPath = new String[] {"CMPolicy", "ProbeConfig", "ExcludeModels", "Manufacturers", "Manufacturer"};
	private static final String[] modelsPath = new String[] {"CMPolicy", "ProbeConfig", "ExcludeModels", "Manufacturers", "Manufacturer", "Models"};
	private static final String[] modelPath = new String[] {"CMPolicy", "ProbeConfig", "ExcludeModels", "Manufacturers", "Manufacturer", "Models", "Model"};
	/**
	 * Rule between a Manufacturer start tag and its end tag; null outside one.
	 */
	private ManufacturerRule currentManufacturer;
	/**
	 * Models collected for the open manufacturer; each Models start tag replaces it with a new
	 * list.
	 */
	private List<ModelRule> models;
	private List<ManufacturerRule> manufacturers = new ArrayList<ManufacturerRule>();

	private String getAttributeValue(XmlPullParser parser, String name) {
		return parser.getAttributeValue(null, name);
	}

	public List<ManufacturerRule> getManufacturers() {
		return manufacturers;
	}

	@Override
	protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		int eventType = parser.getEventType();
		switch (eventType) {
		case XmlPullParser.START_TAG: {
			if (isCurrentPath(manufacturerPath)) {
				String name = getAttributeValue(parser, "name");
				String excludeAll = getAttributeValue(parser, "excludeAll");
				boolean excludeAllModels = false;
				// The empty check keeps a missing attribute away from equalsIgnoreCase. Only
				// "true", in any letter case, sets the flag, so "yes" or "1" leave it false.
				if (!StringUtils.isNullOrEmpty(excludeAll)) {
					excludeAllModels = excludeAll.equalsIgnoreCase("true");
				}
				this.currentManufacturer = new ManufacturerRule(name, excludeAllModels);
			} else if (isCurrentPath(modelsPath)) {
				this.models = new ArrayList<ModelRule>();
			} else if (isCurrentPath(modelPath)) {
				ModelRule model = new ModelRule();
				model.setName(getAttributeValue(parser, "name"));
				String minOsVersion = getAttributeValue(parser, "minOSVersion");
				if (!StringUtils.isNullOrEmpty(minOsVersion)) {
					// A value that is not a decimal integer throws NumberFormatException out of
					// processXml.
					model.setMinOsVersion(Integer.valueOf(minOsVersion));
				}
				String maxOsVersion = getAttributeValue(parser, "maxOSVersion");
				if (!StringUtils.isNullOrEmpty(maxOsVersion)) {
					model.setMaxOsVersion(Integer.valueOf(maxOsVersion));
				}
				this.models.add(model);
			}
			break;
		}
		case XmlPullParser.END_TAG: {
			if (isCurrentPath(manufacturerPath)) {
				if (this.currentManufacturer != null) {
					manufacturers.add(this.currentManufacturer);
					this.currentManufacturer = null;
				}
			} else if (isCurrentPath(modelsPath)) {
				if (this.currentManufacturer != null) {
					this.currentManufacturer.addModels(models);
					this.models = null;
				}
			}	
			break;
		}
		} // switch
		return true;
	}

	@Override
	public String toString() {
		return manufacturers.toString();
	}
}
