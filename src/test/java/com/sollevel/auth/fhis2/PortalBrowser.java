package com.sollevel.auth.fhis2;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fendaTro.OpenMobile.Ui.ActivationBrowser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the browser engine behind the login web view (Robolectric's WebView loads
 * nothing): a page is fetched over HTTP (redirects followed; posted as a form for postUrl) and the
 * page callbacks run in a browser's order; of the scripts the login activity evaluates, the page
 * read-out calls the "pageScript" bridge with the page, and the jQuery statements that fill a
 * field (.val), tick a box or press a submit button (.click) and submit a form (.submit) are
 * carried out on the page, the form sent as a browser sends it. The activation browser's script
 * hands the page's activationData and decryptKey fields to its "HTMLOUT" bridge.
 */
@Implements(WebView.class)
public class PortalBrowser extends ShadowWebView {

    private static final Pattern statement = Pattern.compile("\\$\\('([^']*)'\\)\\.(val|click|submit)\\((?:\"(.*)\")?\\);");

    @RealObject
    private WebView view;
    private Document page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:window.HTMLOUT.processHTML(")) {
            ((ActivationBrowser.ActivationJavaScriptInterface) getJavascriptInterface("HTMLOUT")).processHTML(
                    page.getElementById("activationData").val(), page.getElementById("decryptKey").val());
        } else {
            open(Jsoup.connect(url));
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        open(Jsoup.connect(url).method(Connection.Method.POST).header("Content-Type", "application/x-www-form-urlencoded")
                .requestBody(new String(postData, StandardCharsets.UTF_8)));
    }

    private void open(Connection request) {
        getWebViewClient().onPageStarted(view, request.request().url().toString(), null);
        try {
            page = request.ignoreHttpErrors(true).execute().parse();
        } catch (IOException e) {
            page = Jsoup.parse("");
        }
        if (getWebChromeClient() != null) {
            getWebChromeClient().onProgressChanged(view, 100);
        }
        getWebViewClient().onPageFinished(view, page.location());
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (script.startsWith("window.pageScript.parseHtml(")) {
            ((BaseAuthActivity.JsBridge) getJavascriptInterface("pageScript")).parseHtml("<html>" + page.selectFirst("html").html() + "</html>");
            return;
        }
        // a box is clicked only while unticked: "if(!$(s).prop('checked')) {$(s).click();}"
        Matcher matcher = statement.matcher(script);
        if (matcher.find()) {
            Element target = page.selectFirst(matcher.group(1));
            if (matcher.group(2).equals("val")) {
                target.val(matcher.group(3));
            } else if (target.attr("type").equals("checkbox")) {
                target.attr("checked", true);
            } else {
                open(((FormElement) (target instanceof FormElement ? target : target.closest("form"))).submit());
            }
        }
    }
}
