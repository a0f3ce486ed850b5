package cn.gallelia.android.tv.core.player;

/**
 * Holds fetched keys by string id; GalleliaDataSource passes the full resource URI as that id.
 */
interface KeyCache {
    String getCached(String keyId);

    void putCached(String keyId, String decryptedKey);
}
