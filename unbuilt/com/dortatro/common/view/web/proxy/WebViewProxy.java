/*
 * Lets callers drive a page view without knowing whether it is an X5AdvancedWebView or an
 * AdvancedWebView. The constructor stores the view in one of two fields, and each method checks
 * the X5 field first, then the other, forwarding the call to the one that is set. Client objects
 * are matched to the wrapped engine by type. A view of neither type leaves both fields null, which
 * makes every call a no-op or a default return.
 */
package com.dortatro.common.view.web.proxy;

import android.app.Activity;
import android.view.View;

import com.dortatro.common.view.web.AdvancedWebView;
import com.dortatro.common.view.web.WebPageListener;
import com.dortatro.common.view.web.x5.X5AdvancedWebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewProxy {

    private X5AdvancedWebView x5WebView;
    private AdvancedWebView advancedWebView;

    /**
     * X5AdvancedWebView is tested first, so a view that passes both checks is treated as X5; any
     * other view, or null, leaves both fields null.
     */
    public WebViewProxy(View webView) {
        if (webView instanceof X5AdvancedWebView) {
            x5WebView = (X5AdvancedWebView) webView;
        } else if (webView instanceof AdvancedWebView) {
            advancedWebView = (AdvancedWebView) webView;
        }
    }

    /**
     * Returns null when the constructor matched neither type.
     */
    public View getWebView() {
        return x5WebView != null ? x5WebView : advancedWebView;
    }

    public void addJavascriptInterface(Object object, String name) {
        if (x5WebView != null) {
            x5WebView.addJavascriptInterface(object, name);
        } else if (advancedWebView != null) {
            advancedWebView.addJavascriptInterface(object, name);
        }
    }

    public void setUserAgentString(String userAgent) {
        if (x5WebView != null) {
            x5WebView.getSettings().setUserAgentString(userAgent);
        } else if (advancedWebView != null) {
            advancedWebView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * With no wrapped view this returns an empty string rather than null; getTitle behaves the
     * same way.
     */
    public String getUserAgentString() {
        if (x5WebView != null) {
            return x5WebView.getSettings().getUserAgentString();
        } else if (advancedWebView != null) {
            return advancedWebView.getSettings().getUserAgentString();
        }
        return "";
    }

    public String getTitle() {
        if (x5WebView != null) {
            return x5WebView.getTitle();
        } else if (advancedWebView != null) {
            return advancedWebView.getTitle();
        }
        return "";
    }

    public void setListener(Activity activity, WebPageListener listener) {
        if (x5WebView != null) {
            x5WebView.setListener(activity, listener);
        } else if (advancedWebView != null) {
            advancedWebView.setListener(activity, listener);
        }
    }

    public void loadUrl(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else if (advancedWebView != null) {
            advancedWebView.loadUrl(url);
        }
    }

    /**
     * All five arguments pass through unchanged to the wrapped view's own loadDataWithBaseURL.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (x5WebView != null) {
            x5WebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else if (advancedWebView != null) {
            advancedWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * With no view wrapped this is false, which matches goBack doing nothing in that case.
     */
    public boolean canGoBack() {
        return x5WebView != null ? x5WebView.canGoBack() : (advancedWebView != null && advancedWebView.canGoBack());
    }

    public void goBack() {
        if (x5WebView != null) {
            x5WebView.goBack();
        } else if (advancedWebView != null) {
            advancedWebView.goBack();
        }
    }

    public void onResume() {
        if (x5WebView != null) {
            x5WebView.onResume();
        } else if (advancedWebView != null) {
            advancedWebView.onResume();
        }
    }

    public void onPause() {
        if (x5WebView != null) {
            x5WebView.onPause();
        } else if (advancedWebView != null) {
            advancedWebView.onPause();
        }
    }

    public void onDestroy() {
        if (x5WebView != null) {
            x5WebView.onDestroy();
        } else if (advancedWebView != null) {
            advancedWebView.onDestroy();
        }
    }

    public void stopLoading() {
        if (x5WebView != null) {
            x5WebView.stopLoading();
        } else if (advancedWebView != null) {
            advancedWebView.stopLoading();
        }
    }

    public void pauseTimers() {
        if (x5WebView != null) {
            x5WebView.pauseTimers();
        } else if (advancedWebView != null) {
            advancedWebView.pauseTimers();
        }
    }

    public void resumeTimers() {
        if (x5WebView != null) {
            x5WebView.resumeTimers();
        } else if (advancedWebView != null) {
            advancedWebView.resumeTimers();
        }
    }

    /**
     * Takes Object because the two engines use unrelated client classes. A non-null client is
     * applied only if its type matches the wrapped engine: the X5 WebViewClient for X5,
     * android.webkit.WebViewClient for AdvancedWebView. A mismatched client is dropped without
     * error, and the view keeps whatever client it had. Null clears the client on whichever view
     * is set.
     */
    public void setWebViewClient(Object webViewClient) {
        if (webViewClient == null) {
            if (x5WebView != null) {
                x5WebView.setWebViewClient(null);
            } else if (advancedWebView != null) {
                advancedWebView.setWebViewClient(null);
            }
        } else if (x5WebView != null && webViewClient instanceof WebViewClient) {
            x5WebView.setWebViewClient((WebViewClient) webViewClient);
        } else if (advancedWebView != null && webViewClient instanceof android.webkit.WebViewClient) {
            advancedWebView.setWebViewClient((android.webkit.WebViewClient) webViewClient);
        }
    }

    /**
     * Unwraps the proxy with the getter for the wrapped engine. If the proxy holds the other
     * engine's client, that getter returns null, so the view's chrome client is cleared rather
     * than left unchanged, unlike a mismatch in setWebViewClient.
     */
    public void setWebChromeClient(WebChromeClientProxy webChromeClient) {
        // A null proxy clears the chrome client on whichever view is set.
        if (webChromeClient == null) {
            if (x5WebView != null) {
                x5WebView.setWebChromeClient(null);
            } else if (advancedWebView != null) {
                advancedWebView.setWebChromeClient(null);
            }
        } else if (x5WebView != null) {
            x5WebView.setWebChromeClient(webChromeClient.getX5WebChromeClient());
        } else if (advancedWebView != null) {
            advancedWebView.setWebChromeClient(webChromeClient.getWebChromeClient());
        }
    }

}
