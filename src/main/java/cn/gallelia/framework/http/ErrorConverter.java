/*
 * Turns Retrofit HTTP errors and common network exceptions into APIException values with a
 * user-facing Chinese message. HTTP errors keep their status code, the network errors all use code
 * 1001, and any other throwable is returned unchanged, so callers still need an instanceof check.
 */
package cn.gallelia.framework.http;

import cn.gallelia.http.exception.APIException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ErrorConverter {
  public static Throwable convert(Throwable throwable) {
    if (throwable instanceof HttpException) {
      int code = ((HttpException) throwable).code();
      return new APIException(code, messageForCode(code, throwable.getMessage()));
    } else if (throwable instanceof UnknownHostException) {
      return new APIException(1001, "网络错误，请设置网络后重试");
    } else if (throwable instanceof SocketTimeoutException) {
      return new APIException(
          1001, "网络请求超时，请检查您的网络状态");
    } else if (throwable instanceof ConnectException
        || throwable instanceof SocketException) {
      return new APIException(
          1001, "网络连接异常，请检查您的网络状态");
    } else if (throwable instanceof MalformedURLException) {
      return new APIException(1001, "资源地址不存在");
    } else if (throwable instanceof SSLHandshakeException) { //SSL证书错误,如私有代理
      return new APIException(1001, "网络错误，请更换网络后重试");
    }
    return throwable;
  }

  /**
   * Codes 409, 401 and 400 get fixed messages, and codes of 500 and up get one that quotes the
   * code, so 503 gives a message ending in 503; anything else, such as 404, keeps the
   * HttpException's own message.
   */
  private static String messageForCode(int code, String fallback) {
    if (code == 409) {
      return "您已经在其他设备登录，请重新登录";
    } else if (code == 401) {
      return "请先登录以使用此功能";
    } else if (code == 400) {
      return "无效的请求";
    } else if (code >= 500 && code != 1001) {
      return "出现错误,错误码：" + code;
    }
    return fallback;
  }
}
