/*
 * Builds two HttpManager clients from identical builder settings, one built with the debug flag
 * and one without, and hands out service implementations from them. getService reads the interface
 * type from the caller's generic superclass. It initialises the clients itself when init has not
 * run and records each requesting service in the matching set. Header values such as the auth
 * token are read when the builder is made, that is, when init runs.
 */
package cn.gallelia.framework.http;

import android.content.Context;
import android.text.TextUtils;

import cn.gallelia.framework.constants.DnsConfig;
import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.http.http.HttpDns;
import cn.gallelia.http.http.HttpManager;
import cn.gallelia.utils.PhoneUtils;
import cn.gallelia.utils.RegexUtil;
import cn.gallelia.utils.SPUtils;
import cn.gallelia.utils.apk.AppUtils;
import cn.gallelia.utils.preference.PreferenceUtils;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Creates API services from two HttpManager instances; supports multiple base urls */
public class ApiClient {
  private HttpManager debugHttpManager;
  private HttpManager releaseHttpManager;
  private Set<BaseService> debugServices;
  private Set<BaseService> releaseServices = new HashSet<>();

  private ApiClient() {}

  public static ApiClient getInstance() {
    return ApiClient.Holder.instance;
  }

  static class Holder {
    static ApiClient instance = new ApiClient();
  }

  public void init(Context context) {
    // Each call to buildBuilder opens its own certificate stream, so the two managers do not share
    // one.
    debugHttpManager = buildBuilder(context).build(context, true);
    releaseHttpManager = buildBuilder(context).build(context, false);
  }

  private HttpManager.Builder buildBuilder(Context context) {
    HttpManager.Builder builder = new HttpManager.Builder();
    // If opening the ca.crt asset throws, the chain stops there. The earlier settings stay
    // applied, but the certificate, read timeout, DNS choice and base url map are skipped, and the
    // exception is only printed.
    try {
      builder
          .setLoggable(false)
          .setTAG("httplog")
          .setBaseUrl(UrlConfig.apiUrl)
          .setHeaderParams(buildHeaders())
          .setTimeOut(8)
          .setIs(context.getAssets().open("ca.crt"))
          .setReadTimeOut(15)
          .useCustomDns(DnsConfig.isDnsEnabled() || HttpDns.checkDns(context))
          .setBaseUrlMap(buildBaseUrlMap());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return builder;
  }

  private Map<String, String> buildHeaders() {
    Map<String, String> map = new HashMap<>();
    // An empty string is sent when no token is stored.
    map.put(
        "X-Auth-Token",
        PreferenceUtils.getInstance(FrameworkApplication.Companion.getContext())
            .getSecurityString("X-Auth-Token", ""));
    map.put("User-Agent", buildUserAgent());
    map.put(
        "X-Static-Params",
        AppUtils.getXStaticParam(
            FrameworkApplication.Companion.getContext(),
            "version=%s&sys_version=%s&device=%s&deviceId=%s&platform=2"));
    return map;
  }

  private Map<String, String> buildBaseUrlMap() {
    Map<String, String> map = new HashMap<>();
    map.put("mall", UrlConfig.mallApiUrl);
    return map;
  }

  public <T> T getService(BaseService<T> baseService, boolean debug) {
    // baseService must be an instance of a class whose direct superclass is a parameterised
    // BaseService, as in KeyService extends BaseService<KeyApi>, which gives KeyApi; otherwise the
    // cast to ParameterizedType fails.
    Class<T> serviceClass =
        (Class<T>)
            ((ParameterizedType) baseService.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    if(releaseServices == null){
      releaseServices = new HashSet<>();
    }
    if(debugServices == null){
      debugServices = new HashSet<>();
    }
    // Covers services created before init was called, using the application context.
    if(debugHttpManager == null || releaseHttpManager == null){
      init(FrameworkApplication.Companion.getContext());
    }
    // BaseService always passes false, so its subclasses use the release manager.
    if (debug) {
        debugServices.add(baseService);
        return debugHttpManager.getService(serviceClass);
    } else {
      releaseServices.add(baseService);
      return releaseHttpManager.getService(serviceClass);
    }
  }

    /**
     * For example "[Android/10(brand,model) gallelia/1.2.0(42,deviceId)]"; the user id is 0 when
     * none is stored.
     */
    private static String buildUserAgent() {
      String userId = String.valueOf(getUserId());
        return String.format(Locale.getDefault(),
            "[Android/%s(%s,%s) gallelia/%s(%s,%s)]",
            AppUtils.getBuildVersionRelease(),
            AppUtils.getDeviceBrand(),
            AppUtils.getBuildModel(),
            AppUtils.getAppVersionName(FrameworkApplication.Companion.getContext()),
            userId,
            PhoneUtils.id(FrameworkApplication.Companion.getContext()));
    }

    /**
     * An empty or non-integer stored value gives 0, and any exception, including one from
     * parseInt, also gives 0.
     */
    private static int getUserId() {
        try {
          String userId = SPUtils.getString(FrameworkApplication.Companion.getContext(), "userId", "0");
          if (TextUtils.isEmpty(userId)) {
            return 0;
          }
          if (!RegexUtil.isInteger(userId)) return 0;
          return Integer.parseInt(userId);
        } catch (Exception e) {
            return 0;
        }
    }

}
