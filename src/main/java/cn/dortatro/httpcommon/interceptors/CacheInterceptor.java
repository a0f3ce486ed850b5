/*
 * Declares an empty class with no fields, methods or interfaces.
 */
package cn.dortatro.httpcommon.interceptors;

public class CacheInterceptor {
}
