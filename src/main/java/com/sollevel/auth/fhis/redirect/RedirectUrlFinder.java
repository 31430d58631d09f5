package com.sollevel.auth.fhis.redirect;

import app.device.StringUtils;

import com.sollevel.auth.fhis.data.FhisDataRecord;
import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This utility class finds the redirect URL for Metarefreh/Redirec header based on the response from the server
 *
 */

public final class RedirectUrlFinder {
	
	public class RegexActionMatch {

		private String regex;
		private String actionId;

		public RegexActionMatch(final String regex, final String actionId)
		{
			this.regex    = regex;
			this.actionId = actionId;
		}
		
		public String getActionId() {
			return actionId;
		}
		public String getRegex() {
			return regex;
		}
	}
		
	/*
	 * The metarefresh link can be in the form:
	 *    <meta http-equiv="refresh" content="1;url=http://www.wikipedia.org/">
	 * or
	 *    <meta http-equiv="refresh" content="0; URL=/index.php">
     * or
	 *    <meta http-equiv='refresh' content='0; URL=foo.htm'>
	 */	
	/**
	 * The input string contains meta elements. Make a list of them.
	 *
	 * @param body : returned from server, in the form of string
	 * @return ArrayList<String> a list of meta elements
	 */
	ArrayList<String> extractMetaElements(String body) {
		ArrayList<String> m_elemList 		= new ArrayList<String>();
		// The search runs on a lower-case copy so "<META" and "<meta" both match. The text is cut
		// from the original body, so the returned elements keep their case.
		String body_lowercase 	= body.toLowerCase();
		int start_pos 			= 0;
		
		while (true) {
			// The content may have more than 1 "<meta ...>". Search them all.
			start_pos = body_lowercase.indexOf("<meta", start_pos);
			// An element with no closing ">" is skipped. Example: "<meta a><META b>" gives ["<meta
			// a>", "<META b>"].
			if (start_pos == -1) {
				break;
			} else {
				// Get the current meta. Starting at the index of <meta,
				//  ending at the index of >
				int end_pos = body_lowercase.indexOf(">", start_pos);
				if (end_pos != -1) {
					String currentMetaElement 	= body.substring(start_pos, end_pos+1);
					JsonLogger.i("OM.FHISUtil", "element: " + currentMetaElement);
					m_elemList.add(currentMetaElement);
				}
				// Moving past the current "<meta" keeps the next search from finding it again.
				start_pos += 1;
			}
		}
		return m_elemList;
	}
	
	/**
	 *  The input string originates from regex input supplied by server
	 *
	 * @param body : returned from server, in the form of string
	 * @param regex
	 * @return boolean indicating true or false for found
	 */
	public boolean foundRegexMatch(final String body, final String regex) {
	    Pattern p = Pattern.compile(regex);
	    
	    // find() accepts a match anywhere in the body, not only across all of it. An invalid
	    // pattern throws PatternSyntaxException.
	    return p.matcher(body).find();
	}	
	
	/**
	 *  The response from the ReST server contains a metarefresh or a Location url.
	 *  Extract the redirect url.
	 *
	 * @param httpResponse : returned from server, including header & body
	 * @return url String for the very first redirect URL
	 */
	public String getHeaderORMetaRefreshURL(HttpResponse2 httpResponse)
	{
		String refreshUrl = null;

		// First, find the redirect link in the HTTP header
		refreshUrl = getLocationRedirectURL(httpResponse);
		if (StringUtils.isNullOrEmpty(refreshUrl))
		{
			// Then, find the meta refresh link from the html content
			JsonLogger.logDiagInfoEx("OM.FHISUtil", "Location redirect url not found, checking for metarefresh Url");
			refreshUrl = getMetarefreshURL(httpResponse.getResponseBody());
		}
		
		// The result may be null or empty when neither source has a link.
		if (StringUtils.isNullOrEmpty(refreshUrl))
		{
			JsonLogger.logDiagInfoEx("OM.FHISUtil", "Metarefresh Url not found");
		}
				
		return refreshUrl;
    }

	/**
	 *  Find the redirect link in the HTTP header
	 *
	 * @param httpResponse : returned from server, in the form of HttpResponse (including header & body)
	 * @return redirect url String for the redirect URL in the header if found
	 */
	public String getLocationRedirectURL(HttpResponse2 httpResponse) {

		String redirectURL = null;
		List<String> locationHeaders = null;

		Map<String, List<String>> hdrfields = httpResponse.getHeaderFields();

		// Look for location element in hdrfields and issue a redirect	    
	    // Note: The HTTP header field may match "Location", "location", "LOCATION","lOcAtION" etc.
	    // so need to perform case insensitive comparison
		for (String k: hdrfields.keySet()) {
			// Only the first key that matches, ignoring case, is used.
			if (k.compareToIgnoreCase("location") == 0) {
				locationHeaders=hdrfields.get(k);
				break;
			}
		}
		
		if (locationHeaders==null || locationHeaders.size()==0) {
			return null;
		}

	    for (String s2: locationHeaders) {
	    	JsonLogger.logDiagInfoEx("OM.FHISUtil", "redirect URL: ", s2);
	    }
	   
	    // With several Location values, only the first is returned. The others are just logged.
	    redirectURL = locationHeaders.get(0);
	    if (redirectURL!=null) {
	    	JsonLogger.logDiagInfoEx("OM.FHISUtil", "found location redirect URL: ", redirectURL);
	    }	    
	    
		return redirectURL;
	}
	
	/**
	 *  For the response from the ReST server which contains a metarefresh.
	 *  Extract the redirect url.
	 *
	 * @param respBody : returned from server, in the form of string
	 * @return url String for the very first redirect URL
	 */
	public String getMetaRefreshUrl(String respBody) {
	    String refreshUrl = null;
	    // The server response contains a meta refresh. Extract the URL.
	    if (respBody == null) {
	    	return null;
	    }
	    
		ArrayList<String> metaElements = extractMetaElements(respBody);
		// The first meta element that yields a URL wins.
		for (String element : metaElements) {
			String possibleUrl = getUrl(element);
			if (possibleUrl != null) {
				refreshUrl = possibleUrl;
				break;
			}
		}
		return refreshUrl;
    }	
	
	public String getMetarefreshURL(String respBody) {
		
		String metarefUrl = getMetaRefreshUrl(respBody);
		
	    if (metarefUrl!=null) {
	    	JsonLogger.logDiagInfoEx("OM.FHISUtil", "found metarefresh URL: ", metarefUrl);
	    }	    
		
		return metarefUrl;
	}

	/**
	 * Get the regex from the list that matches the html
	 *
	 * @param fhisData : returned from server, in the form of {@link FhisDataRecord}
	 * @param html - html returned in http response on last http call
	 * @return result contains the regex and actionId in a wrapper structure
	 */
	public RegexActionMatch getRegexActionMatch(final FhisDataRecord fhisData, final String html) {
		RegexActionMatch result = null;

		if (fhisData != null) {

			Set<String> regexList = fhisData.getRegexList();

			if (regexList != null) {
				String actionId = null;

				for (String regex : regexList) {
					// Empty patterns are skipped. When several patterns match, the Set's iteration
					// order decides which one is chosen.
					if (!regex.isEmpty() && foundRegexMatch(html, regex)) {
						actionId = fhisData.getActionId(regex);
						result = new RegexActionMatch(regex, actionId);
						break;
					}
				}
			}
		}

		// Null when there is no data, no regex list, or no match.
		return result;
	}
	
	/**
	 * Return the url in the in the input string.
	 * Extract it by searching "url" in the string.
	 * For example, get wikipedia in  <meta http-equiv="refresh" content="1;url=http://www.wikipedia.org/">.
	 * Note that "URL" can be separated with any of the following ways, url, URL, uRl, etc.
	 *
	 * @param body : returned from server, in the form of string
	 * @return redirect url
	 */
	public String getUrl(String body) {

		String url = null;

		String s = body.toLowerCase();
		// All three words must appear, in any case, before a URL is taken.
		if (s.contains("http-equiv") && s.contains("refresh") && s.contains("content")) {
			// parse "=url" and "xyz.com"
			int start_pos = s.indexOf("url=");
			if (start_pos != -1) {
				int end_pos = s.indexOf("\"", start_pos);

				// The ending may be "\"", "'" or ">",
				//  e.g. <META HTTP-EQUIV='refresh' CONTENT='0; URL=foo.htm'>
				if (end_pos == -1) {
					end_pos = s.indexOf("'", start_pos);
				}
				if (end_pos == -1) {
					end_pos = s.indexOf(">", start_pos);
				}
				if (end_pos != -1) {
					// The url start after the "=url"
					url = body.substring(start_pos + "url=".length(), end_pos);
					JsonLogger.i("OM.FHISUtil", "found meta refresh url:" + url);
				}
			}
		}

		return url;
	}
}
