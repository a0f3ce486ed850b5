/*
 * Turns a failed request's Throwable into an APIException with a user-facing message. HTTP errors
 * keep their status code, and the listed network and SSL failures all get code 1001 with a fixed
 * message. Any other throwable is returned unchanged.
 */
package cn.gallelia.android.tv.core.http;

import cn.gallelia.http.exception.APIException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ApiExceptions {

    public static Throwable toApiException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            return new APIException(code, getHttpErrorMessage(code, throwable.getMessage()));
        } else if (throwable instanceof UnknownHostException) {
            return new APIException(1001, "网络错误，请设置网络后重试");
        } else if (throwable instanceof SocketTimeoutException) {
            return new APIException(1001, "网络请求超时，请检查您的网络状态");
        } else if (throwable instanceof ConnectException || throwable instanceof SocketException) {
            return new APIException(1001, "网络连接异常，请检查您的网络状态");
        } else if (throwable instanceof MalformedURLException) {
            return new APIException(1001, "资源地址不存在");
        } else if (throwable instanceof SSLHandshakeException) {
            return new APIException(1001, "网络错误，请更换网络后重试");
        } else {
            return throwable;
        }
    }

    /**
     * 409 and 401 get fixed login messages. Any code of 500 or more gets the number appended, so
     * 503 ends with "503". Other codes, such as 404, keep the exception's own message.
     */
    private static String getHttpErrorMessage(int errorCode, String msg) {
        if (errorCode == 409) {
            return "您已经在其他设备登录，请重新登录";
        } else if (errorCode == 401) {
            return "请先登录以使用此功能";
        }
        else if (errorCode >= 500) {
            return "出现错误,错误码：" + errorCode;
        }
        return msg;
    }
}
