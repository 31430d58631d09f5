package com.sollevel.auth.gis.parser;

import app.device.StringUtils;

import com.sollevel.auth.fhis.redirect.RedirectUrlFinder;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the GIS (WISPr) XML that an access gateway puts into its pages, usually inside an HTML
 * comment:
 * <pre>
 * &lt;WISPAccessGatewayParam&gt;
 *   &lt;Redirect&gt;&lt;MessageType&gt;100&lt;/MessageType&gt;&lt;ResponseCode&gt;0&lt;/ResponseCode&gt;
 *   &lt;LoginURL&gt;https://...&lt;/LoginURL&gt;&lt;/Redirect&gt;
 * &lt;/WISPAccessGatewayParam&gt;
 * </pre>
 * Every element that holds text (MessageType, ResponseCode, LoginURL, LogoffURL, LoginResultsURL,
 * RedirectionURL, Delay, ...) becomes one tag of the GisInfo.
 */
public class GisTagParser {

    private static final String openTag = "<wispaccessgatewayparam";
    private static final String closeTag = "</wispaccessgatewayparam>";
    private static final Pattern leafElement =
            Pattern.compile("<([A-Za-z][A-Za-z0-9_.:-]*)(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*?))\\s*</\\1\\s*>",
                    Pattern.DOTALL);

    private final String ownerName;

    public GisTagParser(String ownerName) {
        this.ownerName = ownerName;
    }

    private static String unescape(String value) {
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * The WISPAccessGatewayParam element of the page, from its start tag to its end tag, or ""
     * when the page has none.
     */
    public String extractWISPrTags(String body) {
        if (StringUtils.isNullOrEmpty(body)) {
            return "";
        }
        String lower = body.toLowerCase(Locale.US);
        int start = lower.indexOf(openTag);
        if (start == -1) {
            return "";
        }
        int end = lower.indexOf(closeTag, start);
        if (end == -1) {
            return "";
        }
        return body.substring(start, end + closeTag.length());
    }

    /**
     * The GIS message of the page, or null when the page carries none (no WISPAccessGatewayParam
     * or no MessageType in it).
     */
    public GisInfo getGISInfo(String html) {
        String xml = extractWISPrTags(html);
        if (xml.isEmpty()) {
            return null;
        }
        Map<String, String> tags = new LinkedHashMap<String, String>();
        Matcher matcher = leafElement.matcher(xml);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2) : unescape(matcher.group(3));
            tags.put(matcher.group(1), value.trim());
        }
        if (!tags.containsKey("MessageType")) {
            JsonLogger.i(ownerName, "GIS tags without MessageType");
            return null;
        }
        return new GisInfo(tags);
    }

    /**
     * The target of the Location header, else of the page's meta refresh, made absolute against
     * the URL of the response; null when there is neither.
     */
    public String getRedirectURL(HttpResponse2 response) {
        String url = new RedirectUrlFinder().getHeaderORMetaRefreshURL(response);
        if (StringUtils.isNullOrEmpty(url)) {
            return null;
        }
        url = url.trim();
        try {
            String base = response.getURL();
            if (!StringUtils.isNullOrEmpty(base)) {
                url = new URI(base.trim()).resolve(url).toString();
            }
        } catch (Exception e) {
            JsonLogger.e(ownerName, "cannot resolve redirect URL ", url, ": ", e.getMessage());
        }
        return url;
    }
}
