/*
 * Chooses the server environment once, when the class is initialised, from the saved api_type
 * preference. Values 1, 2 and 3 select three non-production setups, and any other value selects
 * production. The static block fills in the base addresses, and the page addresses declared after
 * it are built by concatenating them.
 */
package cn.gallelia.framework.http;

import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.utils.SPUtils;

public class UrlConfig {
    public static String apiUrl;
    public static String wechatOriginalId;
    private static String pioneerUrl;
    public static String mobileUrl;
    public static String faqUrl;
    public static String actUrl;
    public static String mallApiUrl;
    private static String mallBaseUrl;
    private static String apiRoot;
    private static String[] hosts;
  /**
   * Read with default 0 and declared above the static block, so it is already set when the switch
   * runs. The application context must be available at class initialisation, and later preference
   * changes do not affect the loaded class.
   */
  private static final int apiType = SPUtils.getInt(FrameworkApplication.Companion.getContext(), "api_type", 0);

  // The saved api_type selects the server environment; anything else falls back to production
  static {
    // Case order does not matter: 1, 2 and 3 match their own branches wherever default sits, and
    // each branch ends in break. For example, 0 or 7 both take default.
    switch (apiType) {
      case 2:
        mallBaseUrl = "http://mall.dev.app.example";
        apiUrl = "http://m.dev.app.example/api/";
        mobileUrl = "http://m.dev.app.example/";
        hosts =
            new String[] {
              "http://m.dev.app.example",
              "http://m.dev.app.example",
              "http://exchange.app.example",
              mallBaseUrl,
              "http://pioneer.dev.app.example"
            };
        apiRoot = "http://m.dev.app.example/api/";
        actUrl = "http://10.10.10.11/act/";
        mallApiUrl = "http://mall.dev.app.example/api/";
        wechatOriginalId = "YOUR_WECHAT_ORIGINAL_ID_DEBUG";
        faqUrl = "http://10.10.10.11/m/#/FAQpages";
        pioneerUrl = "http://pioneer.dev.app.example";
        break;
      default:
        apiUrl = "https://a.api.app.example/api/";
        mallBaseUrl = "https://mall.app.example";
        mobileUrl = "https://m.app.example/";
        hosts =
            new String[] {
              "https://m.app.example",
              "http://m.app.example",
              "https://a.api.app.example",
              "http://exchange.app.example",
              "http://mall.app.example",
              mallBaseUrl,
              "http://pioneer.app.example"
            };
        apiRoot = "https://m.app.example/api/";
        actUrl = "https://m.app.example/act/";
        mallApiUrl = "https://mall.app.example/api/";
        wechatOriginalId = "YOUR_WECHAT_ORIGINAL_ID";
        faqUrl = "https://m.app.example/#/FAQpages";
        pioneerUrl = "http://pioneer.app.example";
        break;
      case 3:
        mallBaseUrl = "http://mall.bvt.app.example";
        apiUrl = "http://m.bvt.app.example/api/";
        mobileUrl = "http://m.bvt.app.example/";
        hosts =
            new String[] {
              "http://m.bvt.app.example",
              "http://m.bvt.app.example",
              "http://exchange.app.example",
              mallBaseUrl,
              "http://pioneer.bvt.app.example"
            };
        apiRoot = "http://m.bvt.app.example/api/";
        actUrl = "http://10.10.10.11/act/";
        mallApiUrl = "http://mall.bvt.app.example/api/";
        wechatOriginalId = "YOUR_WECHAT_ORIGINAL_ID_DEBUG";
        faqUrl = "http://10.10.10.11/m/#/FAQpages";
        pioneerUrl = "http://pioneer.bvt.app.example";
        break;
      case 1:
        mallBaseUrl = "http://mall.dev.app.example";
        apiUrl = "http://qa.test.app.example/api/";
        mobileUrl = "http://qa.test.app.example/m/";
        hosts =
            new String[] {
              "http://qa.test.app.example",
              "http://qa.test.app.example",
              "http://exchange.app.example",
              mallBaseUrl,
              "http://pioneer.dev.app.example"
            };
        apiRoot = "http://qa.test.app.example/api/";
        actUrl = "http://10.10.10.11/act/";
        mallApiUrl = "http://exchange.app.example/api/";
        wechatOriginalId = "YOUR_WECHAT_ORIGINAL_ID_DEBUG";
        faqUrl = "http://10.10.10.11/m/#/FAQpages";
        pioneerUrl = "http://pioneer.dev.app.example";
        break;
    }
  }

    /**
     * Static initialisers run in textual order, so these finals must stay below the static block;
     * placed above it, they would read null and begin with the text null. hlsUrl ends with an
     * empty key_id parameter for callers to append the key id.
     */
    public static final String hlsUrl = apiRoot + "av/hls_app.m3u8?key_id=";
  /**
   * The report addresses end in an ampersand so callers can append further query parameters.
   */
  public static final String learningReportReviewUrl =
      mobileUrl + "#/learning_report_v2_review/preview?readonly=1&";
  public static final String learningReportUrl =
      mobileUrl + "#/learning_report_v2/preview?readonly=1&";
  public static final String lrpSingleUrl = mobileUrl + "#/lrp_single?readonly=1&";
  /**
   * A String.format template that takes the dub product id first, then the user id.
   */
  public static final String dubShareUrl = mobileUrl + "#/dubShare?dubProductId=%s&userId=%s";
  public static final String trainCampGuideUrl = mobileUrl + "#/trainCamp_guide?once=1";
  /**
   * Mall pages build on mallBaseUrl, not on mallApiUrl.
   */
  public static final String addressListUrl = mallBaseUrl + "/m_mall/addressList";
  public static final String goodDetailUrl = mallBaseUrl + "/m_mall/goodDetail?id=";
  public static final String myOrderUrl = mallBaseUrl + "/m_mall/myOrder";
  /**
   * Built from the pioneerUrl of the selected environment.
   */
  public static final String appEntryUrl = pioneerUrl + "/app_entry";
}
