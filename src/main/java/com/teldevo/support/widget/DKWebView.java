/*
 * Shows a stored FAQ article: its HTML body in a page sized for the screen, styled by the FAQ's
 * style sheet (the css address the device sync gave).
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import altenor.obfuscated.cache2.CacheManager;

public class DKWebView extends WebView {
    public DKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadContent(String html) {
        String css = CacheManager.getInstance().getString("faq_css_url");
        loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<link rel=\"stylesheet\" href=\"" + css + "\"></head><body>" + html + "</body></html>",
                "text/html", "UTF-8", null);
    }
}
