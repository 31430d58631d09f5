package com.sollevel.auth.fhis2.html;

import app.device.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scans the HTML page and evaluates all known interactable html elements.
 * <p>
 * Interactable html elements are html tags that are clickable, therefore need to be filtered out
 * and subsequently clicked.
 */
public class HtmlFormScanner {
    /**
     * Checked in this order. The first name present on an element becomes its identifier, so id
     * wins over name, and name wins over class.
     */
    private static final String[] identifierAttributeNames = new String[]
            {"id", "name", "class"};

    /**
     * Picks one attribute as the element's identifier and attaches its generated clicker script.
     * It always returns an HtmlInputElement, which the cast in the form pass relies on. filter
     * holds elements already collected in the current pass; with null, no disambiguation happens.
     */
    private static HtmlElement buildElement(Element element, HtmlElementType htmlElementType,
                                            List<HtmlElement> filter) {
        HtmlInputElement htmlElement = null;

        Attributes attributes = element.attributes();
        if (attributes.size() > 0) {
            boolean getFirstAttribute = true;
            for (String scan_key : identifierAttributeNames) {
                if (!attributes.hasKey(scan_key)) {
                    // Scan next attribute name
                    continue;
                } else {
                    String scan_value = attributes.get(scan_key);
                    // If an element collected earlier in this pass already uses the same
                    // identifier, another attribute is taken so the selector does not hit the
                    // earlier element. The loop overwrites, so the last non-identifier attribute
                    // wins. If the identifier is the only attribute, it is kept.
                    if (filter != null) {
                        for (HtmlElement item : filter) {
                            if (item.identifierName.equals(scan_key) &&
                                    item.identifierValue.equals(scan_value)) {
                                for (Attribute attribute : attributes) {
                                    if (item.identifierName.equals(attribute.getKey())
                                            && item.identifierValue.equals(attribute.getValue())) {
                                        // Identifier attribute
                                    } else {
                                        htmlElement = new HtmlInputElement(htmlElementType,
                                                attribute.getKey(),
                                                attribute.getValue());
                                        getFirstAttribute = false;
                                    }
                                }
                            }
                        }
                    }
                    if (getFirstAttribute) {
                        htmlElement = new HtmlInputElement(htmlElementType, scan_key, scan_value);
                    }
                    // Only the first identifier name present is considered; later names in the
                    // list are never tried.
                    break;
                }
            }
            // With no id, name or class, any attribute whose key contains "id" is used, e.g.
            // "data-id". The last such attribute wins.
            if (null == htmlElement) {
                for (Attribute attribute : attributes) {
                    if (attribute.getKey().contains("id")) {
                        htmlElement = new HtmlInputElement(htmlElementType, attribute.getKey(),
                                                                            attribute.getValue());
                    }
                }
            }
            if (null == htmlElement) {
                Iterator<Attribute> attributeIterator = attributes.iterator();
                if (attributeIterator.hasNext()) {
                    //There's always one attribute
                    Attribute attribute = attributeIterator.next();
                    htmlElement = new HtmlInputElement(htmlElementType, attribute.getKey(), attribute.getValue());
                }
            }
        }
        // An element without attributes gets an empty identifier name and value.
        if (null == htmlElement) {
            htmlElement = new HtmlInputElement(htmlElementType, "", "" );
        }

        // Fills clickerJs and placeHolderType from the identifier, so the identifier must be final
        // before this call.
        ClickerScriptBuilder.buildClickerJs(htmlElement);

        return htmlElement;
    }

    /**
     * Looks only at the element's own style and class. Both words need only appear somewhere in
     * style, so "display:block; border:none" also counts as hidden.
     */
    private static boolean isHiddenElement(Element element) {
        String hideStyleElement = element.attr("style");
        String hideClassElement = element.attr("class");
        // display none -> visible false
        boolean hidden_display = StringUtils.containsIgnoreCase(hideStyleElement, "display") &&
                StringUtils.containsIgnoreCase(hideStyleElement, "none");
        boolean invisible = hidden_display || StringUtils.containsIgnoreCase(hideClassElement,
                "ng-hide");
        // visibility hidden -> visible false
        invisible = invisible || (StringUtils.containsIgnoreCase(hideStyleElement, "visibility")
                && StringUtils.containsIgnoreCase(hideStyleElement, "hidden"));
        return invisible;
    }

    /**
     * Hidden inputs, and elements hidden by themselves or by any ancestor, are treated as
     * invisible.
     */
    private static boolean isInvisible(Element element) {
        String type = element.attr("type");
        if (type.equals("hidden")) {
            return true;
        }
        if (isHiddenElement(element)) {
            return true;
        }
        for (Element scanSingle : element.parents()) {
            if (isHiddenElement(scanSingle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convenience method: gets all forms from the given html.
     * @param html Page to scan.
     * @return List of forms found on the page.
     */
    public static List<String> getForms(String html) {
        // Outer HTML of every form in document order, hidden ones included. The list is empty when
        // the page has no form.
        List<String> htmlForms = new LinkedList<>();
        Document document = Jsoup.parse(html);
        Elements formElements = document.select("form");
        for (Element formElement : formElements) {
            htmlForms.add(formElement.outerHtml());
        }
        return htmlForms;
    }

    /**
     * Add all possible interactable html elements to a sorted list.
     * We assume that only forms, inputs, buttons, anchors, spans, selects and ul elements could
     * potentially interact with the page and exclude all other possible gestures on a page, like
     * elements residing under <div> or <nav> tags.
     * <p>
     * @param html Page to scan.
     * @return Sorted list of all possible interactable html elements.
     */
    public static List<HtmlElement> getInteractableElements(String html) {
        // Keyed by hashCode. An element whose hash equals an earlier entry replaces it but keeps
        // the earlier position.
        Map<Integer, HtmlElement> unsortedList = new LinkedHashMap<>();
        // Elements already built in the current pass, passed to buildElement so look-alike
        // elements get distinct identifiers. It is cleared between passes, so disambiguation only
        // works within one pass.
        List<HtmlElement> formTaggedHtmlElements = new LinkedList<>();
        Document document = Jsoup.parse(html);
        Elements formElements = document.select("form");
        for (Element formElement : formElements) {
            // Forms are skipped only when hidden by their own attributes; ancestors are not
            // checked here.
            if (isHiddenElement(formElement)) {
                continue;
            }
            HtmlElement formHtmlElement = buildElement(formElement, HtmlElementType.FORM, null);
            String identifierName = formHtmlElement.identifierName;
            String identifierValue = formHtmlElement.identifierValue;

            Elements singleInputInElements = formElement.select("input");
            for (Element singleElement : singleInputInElements) {
                if (isInvisible(singleElement)) {
                    continue;
                }
                // The type attribute wins over role. With neither, the input is skipped in this
                // pass.
                String type = "";
                if (singleElement.hasAttr("type")) {
                    type = singleElement.attr("type");
                } else if (singleElement.hasAttr("role")) {
                    type = singleElement.attr("role");
                }

                // Only text-like inputs inside visible forms are collected; such inputs outside a
                // form are picked up by no pass.
                if (!StringUtils.isNullOrEmpty(type)) {
                    switch (type.toLowerCase()) {
                        case "text":
                        case "email":
                        case "tel":
                        case "number":
                        case "image":
                        case "password": {
                            HtmlInputElement inputHtmlElement = (HtmlInputElement) buildElement(singleElement,
                                    HtmlElementType.searchEnum(type),
                                    formTaggedHtmlElements);
                            // Each input records the identifier of its enclosing form.
                            inputHtmlElement.formIdentifierName = identifierName;
                            inputHtmlElement.formIdentifierValue = identifierValue;
                            unsortedList.put(inputHtmlElement.hashCode(), inputHtmlElement);
                            formTaggedHtmlElements.add(inputHtmlElement); // For further evaluation
                        }
                    }
                }
            }

            // The form itself is added after its inputs.
            unsortedList.put(formHtmlElement.hashCode(), formHtmlElement);
        }

        formTaggedHtmlElements.clear(); // Reuse cleared
        // Submit inputs anywhere in the document, inside a form or not.
        Elements inputElements = document.select("input");
        for (Element singleElement : inputElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            String type = "";
            if (singleElement.hasAttr("type")) {
                type = singleElement.attr("type");
            } else if (singleElement.hasAttr("role")) {
                type = singleElement.attr("role");
            }
            if (!StringUtils.isNullOrEmpty(type)) {
                switch (type.toLowerCase()) {
                    case "submit": {
                        HtmlElement inputElement =
                                buildElement(singleElement,
                                        HtmlElementType.searchEnum(type),
                                        formTaggedHtmlElements);
                        unsortedList.put(inputElement.hashCode(), inputElement);
                        formTaggedHtmlElements.add(inputElement);
                    }
                }
            }
        }

        formTaggedHtmlElements.clear(); // Reuse cleared
        Elements buttonElements = document.select("button");
        for (Element singleElement : buttonElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            String type = "";
            if (singleElement.hasAttr("type")) {
                type = singleElement.attr("type");
            } else if (singleElement.hasAttr("role")) {
                type = singleElement.attr("role");
            }
            // A button without type or role counts as BUTTON.
            HtmlElementType t = HtmlElementType.BUTTON;
            if (!StringUtils.isNullOrEmpty(type)) {
                switch (type.toLowerCase()) {
                    case "submit":
                    case "button": {
                        t = HtmlElementType.searchEnum(type);
                        break;
                    }
                    default: {
                        // Inside the switch, continue moves to the next element, so e.g.
                        // type="reset" is never added.
                        continue; // Wrong input type
                    }
                }
            }
            HtmlElement buttonHtmlElement = buildElement(singleElement, t, formTaggedHtmlElements);
            unsortedList.put(buttonHtmlElement.hashCode(), buttonHtmlElement);
            formTaggedHtmlElements.add(buttonHtmlElement); // For further evaluation
        }

        formTaggedHtmlElements.clear();  // Reuse cleared
        // Same rules as for buttons, so an input with neither type nor role is built as BUTTON.
        // Submit inputs from the earlier pass come through here again.
        Elements buttonInputElements = document.select("input");
        for (Element singleElement : buttonInputElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            String type = "";
            if (singleElement.hasAttr("type")) {
                type = singleElement.attr("type");
            } else if (singleElement.hasAttr("role")) {
                type = singleElement.attr("role");
            }
            HtmlElementType t = HtmlElementType.BUTTON;
            if (!StringUtils.isNullOrEmpty(type)) {
                switch (type.toLowerCase()) {
                    case "submit":
                    case "button": {
                        t = HtmlElementType.searchEnum(type);
                        break;
                    }
                    default: {
                        continue; // Wrong input type
                    }
                }
            }
            HtmlElement buttonInputHtmlElement =
                    buildElement(singleElement, t, formTaggedHtmlElements);
            unsortedList.put(buttonInputHtmlElement.hashCode(), buttonInputHtmlElement);
            formTaggedHtmlElements.add(buttonInputHtmlElement); // For further evaluation
        }

        formTaggedHtmlElements.clear(); // Reuse cleared
        Elements radioInputElements = document.select("input");
        for (Element singleElement : radioInputElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            String type = "";
            if (singleElement.hasAttr("type")) {
                type = singleElement.attr("type");
            } else if (singleElement.hasAttr("role")) {
                type = singleElement.attr("role");
            }
            // No empty check is needed, because an empty type matches no case.
            switch (type.toLowerCase()) {
                case "checkbox":
                case "radio": {
                    HtmlElement radioButtonElement =
                            buildElement(singleElement,
                                    HtmlElementType.searchEnum(type),
                                    formTaggedHtmlElements);
                    unsortedList.put(radioButtonElement.hashCode(), radioButtonElement);
                    formTaggedHtmlElements.add(radioButtonElement);
                }
            }
        }

        formTaggedHtmlElements.clear(); // Reuse cleared
        Elements linkElements = document.select("a");
        for (Element singleElement : linkElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            // An anchor qualifies by a button-like class plus an href other than ".", by an
            // onclick, or by an href containing "javascript" in any case.
            String clazz = singleElement.attr("class").toLowerCase();
            boolean hasHref = singleElement.hasAttr("href");
            if ((singleElement.hasAttr("class") && (clazz.contains("button") ||
                    clazz.contains("btn")) && hasHref && !singleElement.attr("href").equals(".")) ||
                    singleElement.hasAttr("onclick") ||
                    (hasHref && StringUtils.containsIgnoreCase(singleElement.attr("href"),
                            "javascript"))) {
                HtmlElement anchorElement =
                        buildElement(singleElement, HtmlElementType.ANCHOR, formTaggedHtmlElements);
                unsortedList.put(anchorElement.hashCode(), anchorElement);
                formTaggedHtmlElements.add(anchorElement);
            }
        }

        //Add shameful span buttons which are clickable
        Elements spanElements = document.select("span");
        // The filter is not cleared, so spans are disambiguated against the anchors as well. Spans
        // need no href.
        for (Element singleElement : spanElements) {
            if (isInvisible(singleElement)) {
                continue;
            }
            if ((singleElement.hasAttr("class") &&
                    (singleElement.attr("class").toLowerCase().contains("button") ||
                            singleElement.attr("class").toLowerCase().contains("btn"))
                    || singleElement.hasAttr("onclick"))) {
                HtmlElement anchorElement = buildElement(singleElement,
                        HtmlElementType.SPAN,
                        formTaggedHtmlElements);
                unsortedList.put(anchorElement.hashCode(), anchorElement);
                formTaggedHtmlElements.add(anchorElement);
            }
        }

        // Selects and lists pass no filter, so two with the same identifier produce the same
        // selector.
        Elements selectElements = document.select("select");
        for (Element selectElement : selectElements) {
            if (isInvisible(selectElement)) {
                continue;
            }
            HtmlElement htmlElement = buildElement(selectElement, HtmlElementType.SELECT,
                    null);
            unsortedList.put(htmlElement.hashCode(), htmlElement);
        }
        Elements ulElements = document. select("ul");
        for (Element ulElement : ulElements) {
            // The onclick check comes first, so lists without one skip the ancestor walk in
            // isInvisible.
            if (!ulElement.hasAttr("onclick")) {
                continue;
            }
            if (isInvisible(ulElement)) {
                continue;
            }
            HtmlElement htmlElement = buildElement(ulElement, HtmlElementType.UL, null);
            unsortedList.put(htmlElement.hashCode(), htmlElement);
        }

        List<HtmlElement> htmlElements =
                new LinkedList<HtmlElement>(unsortedList.values());
        // Final order comes from HtmlElementComparator. Collections.sort is stable, so elements
        // that compare equal keep map insertion order.
        Collections.sort(htmlElements, new HtmlElementComparator());
        return htmlElements;
    }

    /**
     * True when any meta tag has http-equiv "refresh" in any case. Its content is not examined.
     */
    public static boolean hasMetaRefresh(String html) {
        Document document = Jsoup.parse(html);
        for (Element metaElement : document.select("meta")) {
            if (metaElement.hasAttr("http-equiv") &&
                    metaElement.attr("http-equiv").equalsIgnoreCase("refresh")){
                return true;
            }
        }
        return false;
    }
}
