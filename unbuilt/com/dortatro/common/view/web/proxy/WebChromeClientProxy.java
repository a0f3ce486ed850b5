/*
 * Wraps a chrome client of either the X5 SDK type or the platform android.webkit type, giving each
 * its own getter so WebViewProxy can take the one matching its engine, and forwards
 * onHideCustomView to whichever is held.
 */
package com.dortatro.common.view.web.proxy;

import com.tencent.smtt.sdk.WebChromeClient;

public class WebChromeClientProxy {
    private WebChromeClient x5WebChromeClient;
    private android.webkit.WebChromeClient webChromeClient;

    /**
     * Any other argument, including null, leaves both fields null, so both getters return null and
     * onHideCustomView does nothing.
     */
    public WebChromeClientProxy(Object webChromeClient) {
        if (webChromeClient instanceof WebChromeClient) {
            x5WebChromeClient = (WebChromeClient) webChromeClient;
        } else if (webChromeClient instanceof android.webkit.WebChromeClient) {
            this.webChromeClient = (android.webkit.WebChromeClient) webChromeClient;
        }
    }

    public WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    public android.webkit.WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void onHideCustomView() {
        if (x5WebChromeClient != null) {
            x5WebChromeClient.onHideCustomView();
        } else if (webChromeClient != null) {
            webChromeClient.onHideCustomView();
        }
    }

}
