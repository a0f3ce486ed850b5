/*
 * Deprecated base for catalogue rows: each gives a list item type and a grid span size.
 */
package cn.gallelia.framework.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

@Deprecated
public abstract class BaseCatalogueItem implements MultiItemEntity {
    public abstract int getSpanSize();
}
