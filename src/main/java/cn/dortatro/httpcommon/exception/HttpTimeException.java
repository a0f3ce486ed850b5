/*
 * Unchecked exception for HTTP failures, built either from a message or from a numeric result code
 * that a static switch turns into text.
 */
package cn.dortatro.httpcommon.exception;

/**
 * 自定义异常
 */

public class HttpTimeException extends RuntimeException {

    public static final int NO_DATA = 2;

    /**
     * The code becomes text before the superclass runs: NO_DATA (2) gives 无数据, and any other code,
     * negative or zero included, gives error.
     */
    public HttpTimeException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 转换错误数据 可自行细化
     * @param code 错误码
     * @return 转换后的错误信息
     */
    private static String getApiExceptionMessage(int code) {

        String message;

        switch (code) {
            case NO_DATA:
                message = "无数据";
                break;
            default:
                message = "error";
        }
        return message;
    }

}
