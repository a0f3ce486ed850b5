package cn.gallelia.utils;

import java.util.Collection;

public class CollectionUtil {
    /** True for null and for an empty collection. */
    public static boolean collectionIsEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
