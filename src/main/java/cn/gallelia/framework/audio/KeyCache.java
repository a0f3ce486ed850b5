/*
 * Stores key values and failed key ids so that data sources can reuse them.
 */
package cn.gallelia.framework.audio;

interface KeyCache {
  String getKeyValue(String keyId);

  void putKeyValue(String keyId, String value);

  boolean isKeyFailed(String keyId);

  void markKeyFailed(String keyId);
}
