/*
 * Forwards loading, navigation, lifecycle, settings and client calls to one wrapped web view,
 * which is either an X5AdvancedWebView or an AdvancedWebView. The constructor sets at most one of
 * the two fields. Every method tests the X5 field first and then the other one. If neither field
 * is set, void calls do nothing, getters return "" or false, and getWebView returns null. Client
 * setters only apply a client whose type matches the wrapped engine; chrome clients are picked out
 * of a WebChromeClientProxy.
 */
package cn.gallelia.common.view.web.proxy;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.gallelia.common.view.web.AdvancedWebView;
import cn.gallelia.common.view.web.WebPageListener;
import cn.gallelia.common.view.web.x5.X5AdvancedWebView;

import com.tencent.smtt.sdk.WebViewClient;

public class WebViewProxy {
    /**
     * Set only when the constructor received an X5AdvancedWebView, and tested before
     * advancedWebView in every method.
     */
    private X5AdvancedWebView x5AdvancedWebView;
    private AdvancedWebView advancedWebView;

    /**
     * The X5 type is tested first. A view of any other type, or null, leaves both fields null and
     * turns the wrapper into a no-op.
     */
    public WebViewProxy(View view) {
        if (view instanceof X5AdvancedWebView) {
            this.x5AdvancedWebView = (X5AdvancedWebView) view;
        } else if (view instanceof AdvancedWebView) {
            this.advancedWebView = (AdvancedWebView) view;
        }
    }

    /**
     * Returns null when no view is wrapped, because advancedWebView is then null too.
     */
    public View getWebView() {
        if (x5AdvancedWebView != null) {
            return x5AdvancedWebView;
        } else {
            return advancedWebView;
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.addJavascriptInterface(object, name);
        } else if (advancedWebView != null) {
            advancedWebView.addJavascriptInterface(object, name);
        }
    }

    public void setUserAgentString(String s) {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.getSettings().setUserAgentString(s);
        } else if (advancedWebView != null) {
            advancedWebView.getSettings().setUserAgentString(s);
        }
    }

    /**
     * Falls back to an empty string only when no view is wrapped; otherwise returns whatever the
     * wrapped settings report.
     */
    public String getUserAgentString() {
        if (x5AdvancedWebView != null) {
            return x5AdvancedWebView.getSettings().getUserAgentString();
        }
        if (advancedWebView != null) {
            return advancedWebView.getSettings().getUserAgentString();
        }
        return "";
    }

    /**
     * Same fallback as getUserAgentString: "" only when no view is wrapped.
     */
    public String getTitle() {
        if (x5AdvancedWebView != null) {
            return x5AdvancedWebView.getTitle();
        }
        if (advancedWebView != null) {
            return advancedWebView.getTitle();
        }
        return "";
    }

    public void setListener(Activity activity, WebPageListener listener){
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.setListener(activity, listener);
        } else if (advancedWebView != null) {
            advancedWebView.setListener(activity, listener);
        }
    }

    public void loadUrl(String url) {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.loadUrl(url);
        } else if (advancedWebView != null) {
            advancedWebView.loadUrl(url);
        }
    }


    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else if (advancedWebView != null) {
            advancedWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Reports false when no view is wrapped, so callers see no back history rather than a null
     * dereference.
     */
    public boolean canGoBack() {
        if (x5AdvancedWebView != null) {
            return x5AdvancedWebView.canGoBack();
        }else if (advancedWebView != null) {
            return advancedWebView.canGoBack();
        }

        return false;
    }

    public void goBack() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.goBack();
        } else if (advancedWebView != null) {
            advancedWebView.goBack();
        }
    }

    public void onResume() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.onResume();
        } else if (advancedWebView != null) {
            advancedWebView.onResume();
        }
    }

    public void onPause() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.onPause();
        } else if (advancedWebView != null) {
            advancedWebView.onPause();
        }
    }

    public void onDestroy() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.onDestroy();
        } else if (advancedWebView != null) {
            advancedWebView.onDestroy();
        }
    }

    public void stopLoading() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.stopLoading();
        } else if (advancedWebView != null) {
            advancedWebView.stopLoading();
        }
    }

    /**
     * For android.webkit views, pauseTimers and resumeTimers act on every WebView in the process,
     * not just this one, so they should be called in matching pairs.
     */
    public void pauseTimers() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.pauseTimers();
        } else if (advancedWebView != null) {
            advancedWebView.pauseTimers();
        }
    }

    public void resumeTimers() {
        if (x5AdvancedWebView != null) {
            x5AdvancedWebView.resumeTimers();
        } else if (advancedWebView != null) {
            advancedWebView.resumeTimers();
        }
    }

    /**
     * Takes Object so it can accept either engine's client class. A null client clears the client
     * on whichever view is wrapped.
     */
    public void setWebViewClient(Object client){
        if (client == null) {
            if (x5AdvancedWebView != null) {
                x5AdvancedWebView.setWebViewClient(null);
            } else if (advancedWebView != null) {
                advancedWebView.setWebViewClient(null);
            }
        } else {
            // A non-null client is applied only if its type matches the wrapped engine. For
            // example, an android.webkit.WebViewClient passed while the X5 view is wrapped fails
            // both tests and is ignored, so the previous client stays in place.
            if (x5AdvancedWebView != null && client instanceof WebViewClient) {
                x5AdvancedWebView.setWebViewClient((WebViewClient) client);
            } else if (advancedWebView != null && client instanceof android.webkit.WebViewClient) {
                advancedWebView.setWebViewClient((android.webkit.WebViewClient) client);
            }
        }
    }

    /**
     * A null proxy clears the chrome client on the wrapped view.
     */
    public void setWebChromeClient(WebChromeClientProxy proxy) {
        if (proxy == null) {
            if (x5AdvancedWebView != null) {
                x5AdvancedWebView.setWebChromeClient(null);
            } else if (advancedWebView != null) {
                advancedWebView.setWebChromeClient(null);
            }
        } else {
            // The getter matching the wrapped engine is used. If the proxy holds the other
            // engine's client, that getter returns null and the view's chrome client is cleared
            // instead of set.
            if (x5AdvancedWebView != null) {
                x5AdvancedWebView.setWebChromeClient(proxy.getX5WebChromeClient());
            } else if (advancedWebView != null) {
                advancedWebView.setWebChromeClient(proxy.getWebChromeClient());
            }
        }
    }
}
