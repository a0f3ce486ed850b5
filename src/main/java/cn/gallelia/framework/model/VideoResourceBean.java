/*
 * Catalogue list item that wraps a single ResourceModel and passes it between components as a
 * Parcel. It reports item type 1 and a span of 1, the same values UnitCatalogues returns.
 */
package cn.gallelia.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.gallelia.player.audio.ResourceModel;

public class VideoResourceBean extends BaseCatalogueItem implements Parcelable {

    @Override
    public int getItemType() {
        return 1;
    }


    @Override
    public int getSpanSize() {
        return 1;
    }

    private ResourceModel resourceModel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested model with its class name, so reading it back needs a class loader
        // that can find that class; a null model round-trips as null.
        dest.writeParcelable(this.resourceModel, flags);
    }

    public VideoResourceBean() {
    }

    protected VideoResourceBean(Parcel in) {
        // Resolves the stored class name with ResourceModel's class loader.
        this.resourceModel = in.readParcelable(ResourceModel.class.getClassLoader());
    }

    public static final Creator<VideoResourceBean> CREATOR = new Creator<VideoResourceBean>() {
        @Override
        public VideoResourceBean createFromParcel(Parcel source) {
            return new VideoResourceBean(source);
        }

        @Override
        public VideoResourceBean[] newArray(int size) {
            return new VideoResourceBean[size];
        }
    };
}
