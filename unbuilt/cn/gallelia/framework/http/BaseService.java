/*
 * Each subclass gets its service of type T from ApiClient's release manager when it is
 * constructed.
 */
package cn.gallelia.framework.http;

public abstract class BaseService<T> {
  protected T service = ApiClient.getInstance().getService(this, false);
}
