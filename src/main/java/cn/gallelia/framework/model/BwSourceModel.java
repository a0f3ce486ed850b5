/*
 * A playable resource record that extends ResourceModel with lyric text, source, component and
 * audio ids, an English name, a short id and a list position, and passes between components as a
 * Parcel or by Java serialization. When parceling, the parent class writes and reads its own
 * fields first, then this class appends its eight fields in a fixed order that the Parcel
 * constructor reads back identically. Five setters return the instance so calls can be chained;
 * the ones for list position, component id and audio id return nothing.
 */
package cn.gallelia.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.gallelia.player.audio.ResourceModel;

import com.google.android.exoplayer2.util.Util;

import java.io.Serializable;

/**
 * 资源实体类
 */
public class BwSourceModel extends ResourceModel implements Parcelable, Serializable {

    private String lrc;
    private int sourceType; //资源类型
    private long sourceId;
    private String enName;
    private String shortId;
    /**
     * Stays -1 until setPositionInList assigns a position.
     */
    private int positionInList = -1;

    /**
     * 用于记录组件id
     */
    private long componentId;

    /**
     * 资源对应的AudioId
     */
    private long audioId;

    public BwSourceModel() {

    }

    public BwSourceModel(int type, String url) {
        // Short form that fills the remaining parent arguments with null, null and 0.0.
        super(type, url, null, null, 0.0);
    }

    public BwSourceModel(int type, String url, String name, String coverUrl, double duration) {
        // Leaves description, artist and album null and passes duration last, in the same argument
        // order the seven-argument form below uses.
        super(type, url, name, null, coverUrl, null, null, duration);
    }

    public BwSourceModel(int type, String url, String name, String description, String coverUrl, String artist, String album) {
        super(type, url, name, description, coverUrl, artist, album, 0.0);
    }

    /**
     * ExoPlayer's Util.inferContentType picks the stream type from the URL, for example a path
     * ending in .m3u8 gives the HLS type, and that value becomes the resource type.
     */
    public BwSourceModel(String url) {
        super(Util.inferContentType(url), url);
    }

    /**
     * Calls super first, then reads the eight fields in exactly the order writeToParcel writes
     * them; a mismatch would shift every later value into the wrong field.
     */
    protected BwSourceModel(Parcel in) {
        super(in);
        lrc = in.readString();
        sourceType = in.readInt();
        sourceId = in.readLong();
        enName = in.readString();
        shortId = in.readString();
        positionInList = in.readInt();
        componentId = in.readLong();
        audioId = in.readLong();
    }

    public String getLrc() {
        return lrc;
    }

    public BwSourceModel setLrc(String lrc) {
        this.lrc = lrc;
        return this;
    }

    public int getSourceType() {
        return sourceType;
    }

    public BwSourceModel setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public long getSourceId() {
        return sourceId;
    }

    public BwSourceModel setSourceId(long sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public String getEnName() {
        return enName;
    }

    public BwSourceModel setEnName(String enName) {
        this.enName = enName;
        return this;
    }

    public String getShortId() {
        return shortId;
    }

    public BwSourceModel setShortId(String shortId) {
        this.shortId = shortId;
        return this;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(lrc);
        dest.writeInt(sourceType);
        dest.writeLong(sourceId);
        dest.writeString(enName);
        dest.writeString(shortId);
        dest.writeInt(positionInList);
        dest.writeLong(componentId);
        dest.writeLong(audioId);
    }

    /**
     * Parcel readers rebuild instances through this, and each one goes through the Parcel
     * constructor.
     */
    public static final Creator<BwSourceModel> CREATOR = new Creator<BwSourceModel>() {
        @Override
        public BwSourceModel createFromParcel(Parcel in) {
            return new BwSourceModel(in);
        }

        @Override
        public BwSourceModel[] newArray(int size) {
            return new BwSourceModel[size];
        }
    };

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    /**
     * Reports no special content flags for this parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
