/*
 * Builds a list of FilterRecord objects from an SQMFilters XML document. Each Record start tag
 * adds a record. A Rule under the record's Rules adds a FilterRule to that record, while a Rule
 * under a NativeElements Element goes to that element instead. Condition tags and Value text under
 * either kind of rule go to the rule opened most recently. Example: a Record holding one Rule with
 * type "discard", a MediaType value "x" and Value text "v" yields one record with one discard rule
 * carrying one media condition and value "v".
 */
package app.policy;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.core.sqm.Condition;
import app.core.sqm.ApplicationTypeCondition;
import app.core.sqm.ConnectionTypeCondition;
import app.core.sqm.FilterRecord;
import app.core.sqm.FilterRule;
import app.core.sqm.MediaTypeCondition;
import app.core.sqm.NativeElement;
import app.core.sqm.ProvisionerTypeCondition;
import app.core.sqm.rules.ActionType;

public class SqmFiltersParser extends XmlParserBase
{

    public SqmFiltersParser()
    {
        rootTag = "SQMFilters";
        recordsTag = "Records";
        recordTag = "Record";
        rulesTag = "Rules";
        ruleTag = "Rule";
        typeAttr = "type";
        collectAttr = "collect";
        nativeElementsTag = "NativeElements";
        elementTag = "Element";
        customElementsTag = "CustomElements";
        visibilityAttr = "visibility";
        valueTag = "Value";
        filterTypeTag = "FilterType";
        dataSourceAttr = "dataSource";
        xpathAttr = "xpath";
        conditionsTag = "Conditions";
        connectionTypeTag = "ConnectionType";
        provisionerTypeTag = "ProvisionerType";
        mediaTypeTag = "MediaType";
        applicationTypeTag = "ApplicationType";
        valueAttr = "value";
        // Each path lists element names from the root down; the record-level and native forms
        // differ only in the NativeElements and Element steps.
        recordPath = (new String[] {
            rootTag, recordsTag, recordTag
        });
        rulePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag
        });
        ruleValuePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag, valueTag
        });
        // Conditions sit in a Conditions element inside the rule, written here as a literal rather
        // than through conditionsTag.
        connectionTypePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag, "Conditions", connectionTypeTag
        });
        provisionerTypePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag, "Conditions", provisionerTypeTag
        });
        mediaTypePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag, "Conditions", mediaTypeTag
        });
        applicationTypePath = (new String[] {
            rootTag, recordsTag, recordTag, rulesTag, ruleTag, "Conditions", applicationTypeTag
        });
        nativeElementPath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag
        });
        nativeRulePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag
        });
        nativeRuleValuePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag, valueTag
        });
        nativeConnectionTypePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag, "Conditions", connectionTypeTag
        });
        nativeProvisionerTypePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag, "Conditions", provisionerTypeTag
        });
        nativeMediaTypePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag, "Conditions", mediaTypeTag
        });
        nativeApplicationTypePath = (new String[] {
            rootTag, recordsTag, recordTag, nativeElementsTag, elementTag, rulesTag, ruleTag, "Conditions", applicationTypeTag
        });
        customElementPath = (new String[] {
            rootTag, recordsTag, recordTag, customElementsTag, elementTag, rulesTag, ruleTag
        });
        customRuleValuePath = (new String[] {
            rootTag, recordsTag, recordTag, customElementsTag, elementTag, rulesTag, ruleTag, valueTag
        });
        // Starts empty, so getFilterRecords returns an empty list for a document with no Record.
        filterRecords = new ArrayList<>();
    }

    /**
     * Matches the discard and replace enum names case-insensitively, and any other string gives
     * null. The argument must not be null, because equalsIgnoreCase is called on it.
     */
    private ActionType parseActionType(String s)
    {
        if(s.equalsIgnoreCase(ActionType.discard.toString()))
            return ActionType.discard;
        ActionType actiontype = null;
        if(s.equalsIgnoreCase(ActionType.replace.toString()))
            actiontype = ActionType.replace;
        return actiontype;
    }

    /**
     * Always creates a new rule and makes it current, so later condition and Value events attach
     * to it; a missing visibility or dataSource attribute is stored as null.
     */
    private void readRuleAttributes(XmlPullParser xmlpullparser)
    {
        currentRule = new FilterRule();
        currentValue = getAttributeValue(xmlpullparser, "type");
        currentRule.setType(parseActionType(currentValue));
        currentValue = getAttributeValue(xmlpullparser, "visibility");
        currentRule.setVisibility(currentValue);
        currentValue = getAttributeValue(xmlpullparser, "dataSource");
        currentRule.setDataSource(currentValue);
    }

    /**
     * A null namespace means the attribute is matched by name alone, and the result is null when
     * it is absent.
     */
    private String getAttributeValue(XmlPullParser xmlpullparser, String s)
    {
        return xmlpullparser.getAttributeValue(null, s);
    }

    /**
     * Sets the list to null rather than emptying it, so getFilterRecords returns null until the
     * next Record start tag creates a new list.
     */
    public void clearFilterRecord()
    {
        filterRecords = null;
    }

    public ArrayList<FilterRecord> getFilterRecords()
    {
        return filterRecords;
    }

    @Override
    protected boolean processXml(XmlPullParser xmlpullparser)
        throws XmlPullParserException
    {
        // Event 2 is XmlPullParser.START_TAG and 3 is END_TAG. Structure is built from attributes
        // at start tags, while rule values come from element text at end tags.
        int i = xmlpullparser.getEventType();
        if (i == 2)
        {
            if (isCurrentPath(recordPath))
            {
                currentRecord = new FilterRecord();
                // Recreates the list after clearFilterRecord, so the same parser can be run again.
                if (filterRecords == null)
                    filterRecords = new ArrayList<>();
                filterRecords.add(currentRecord);
                currentValue = getAttributeValue(xmlpullparser, "type");
                currentRecord.setType(currentValue);
                currentValue = getAttributeValue(xmlpullparser, "collect");
                currentRecord.setCollect(currentValue);
            } else if (isCurrentPath(rulePath))
            {
                // Matching this path means the parser is inside a Record, so currentRecord was set
                // by that Record's start tag.
                readRuleAttributes(xmlpullparser);
                currentRecord.addRule(currentRule);
            } else
            if (isCurrentPath(connectionTypePath) || isCurrentPath(nativeConnectionTypePath))
            {
            	// Conditions go to currentRule whichever path matched, so a native rule's
            	// conditions reach the native rule opened just before them.
            	currentValue = getAttributeValue(xmlpullparser, "value");
            	Condition condition = new ConnectionTypeCondition();
            	condition.setConditionValue(currentValue);
            	currentRule.addConditions(condition);
            } else if (isCurrentPath(applicationTypePath) || isCurrentPath(nativeApplicationTypePath))
            {
            	currentValue = getAttributeValue(xmlpullparser, "value");
            	Condition condition = new ApplicationTypeCondition();
            	condition.setConditionValue(currentValue);
            	currentRule.addConditions(condition);
            } else if (isCurrentPath(mediaTypePath) || isCurrentPath(nativeMediaTypePath))
            {
            	currentValue = getAttributeValue(xmlpullparser, "value");
            	Condition condition = new MediaTypeCondition();
            	condition.setConditionValue(currentValue);
            	currentRule.addConditions(condition);
            } else if (isCurrentPath(provisionerTypePath) || isCurrentPath(nativeProvisionerTypePath))
            {
            	currentValue = getAttributeValue(xmlpullparser, "value");
            	Condition condition = new ProvisionerTypeCondition();
            	condition.setConditionValue(currentValue);
            	currentRule.addConditions(condition);
            } else if (isCurrentPath(nativeElementPath))
            {
                // Rules found inside this element match nativeRulePath and go to it rather than to
                // the record.
                currentNativeElement = new NativeElement();
                currentRecord.addNativeElements(currentNativeElement);
                currentValue = getAttributeValue(xmlpullparser, "xpath");
                currentNativeElement.setXpath(currentValue);
            } else if (isCurrentPath(nativeRulePath))
            {
                readRuleAttributes(xmlpullparser);
                currentNativeElement.addRule(currentRule);
            } else
            if (!isCurrentPath(customElementPath))
            {
                // Custom elements are recognised but not collected.
                isCurrentPath(customRuleValuePath);
            }
        } else if (i == 3 && (isCurrentPath(ruleValuePath) || isCurrentPath(nativeRuleValuePath)))
        {
            // Both the record-level and native Value paths write to currentRule, the rule whose
            // start tag came last.
            currentValue = getText();
            currentRule.setValue(currentValue);
        }
        return true;
    }


    /**
     * Scratch space that holds only the latest attribute or text read.
     */
    private String currentValue;
    /**
     * These three point to the most recently started record, rule and native element. They are
     * replaced but never reset, so each stays set after its element closes.
     */
    private FilterRecord currentRecord;
    private FilterRule currentRule;
    private NativeElement currentNativeElement;
    private final String rootTag;
    private final String recordsTag;
    private final String recordTag;
    private final String rulesTag;
    private final String ruleTag;
    private final String typeAttr;
    private final String collectAttr;
    private final String nativeElementsTag;
    private final String elementTag;
    private final String customElementsTag;
    private final String visibilityAttr;
    private final String valueTag;
    private final String filterTypeTag;
    private final String dataSourceAttr;
    private final String xpathAttr;
    private final String conditionsTag;
    private final String connectionTypeTag;
    private final String provisionerTypeTag;
    private final String mediaTypeTag;
    private final String applicationTypeTag;
    private final String valueAttr;
    private final String recordPath[];
    private final String rulePath[];
    private final String ruleValuePath[];
    private final String connectionTypePath[];
    private final String provisionerTypePath[];
    private final String mediaTypePath[];
    private final String applicationTypePath[];
    private final String nativeElementPath[];
    private final String nativeRulePath[];
    private final String nativeRuleValuePath[];
    private final String nativeConnectionTypePath[];
    private final String nativeProvisionerTypePath[];
    private final String nativeMediaTypePath[];
    private final String nativeApplicationTypePath[];
    private final String customElementPath[];
    private final String customRuleValuePath[];
    /**
     * Holds the parsed records, appended in document order as each Record start tag is met.
     */
    private ArrayList<FilterRecord> filterRecords;
    public static final FilterSpec sqmFiltersSpec = new FilterSpec("SQMFilters", "XML");

}
