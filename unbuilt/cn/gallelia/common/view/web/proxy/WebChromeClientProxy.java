/*
 * Holds one chrome client that may be either the com.tencent.smtt.sdk type or the android.webkit
 * type, so one object can serve both engines. The constructor stores it in the field matching its
 * runtime type. WebViewProxy.setWebChromeClient later reads the getter that matches its own view.
 */
package cn.gallelia.common.view.web.proxy;

import com.tencent.smtt.sdk.WebChromeClient;

public class WebChromeClientProxy {
    private WebChromeClient x5WebChromeClient;
    private android.webkit.WebChromeClient webChromeClient;

    /**
     * Any other type, or null, leaves both fields null, so both getters return null and
     * onHideCustomView does nothing.
     */
    public WebChromeClientProxy(Object object) {
        if (object instanceof WebChromeClient) {
            this.x5WebChromeClient = (WebChromeClient) object;
        } else if (object instanceof android.webkit.WebChromeClient) {
            this.webChromeClient = (android.webkit.WebChromeClient) object;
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
