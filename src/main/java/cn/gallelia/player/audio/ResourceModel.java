/*
 * Holds one playlist entry for AudioView2 and carries it between Android components as a Parcel or
 * through Java serialization. Constructors fill only the playback and display fields, while the
 * course, lesson, extra and encryption fields come only from setters or a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package cn.gallelia.player.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

import java.io.Serializable;

/**
 * One item of a playlist: what to play, how to show it, and the ids its decryption key is fetched
 * with.
 */
public class ResourceModel implements Parcelable, Serializable {
    /**
     * Defaults to HLS, so an item built with the no-arg constructor and setters is played by
     * AudioView2 as an HLS stream.
     */
    private int resourceType = C.TYPE_HLS;
    private String resourceUri;
    private String resourceName;
    private String description;
    private String resourceImage;
    private String artist;
    private String album;
    private double duration;
    /**
     * The course, lesson, extra and encryption fields are set only by setters or from a Parcel,
     * never by a constructor.
     */
    private String courseId;
    private String lessonId;
    private String extParam;
    private String encryptVersion;

    public ResourceModel() {
    }

    public ResourceModel(int resourceType, String resourceUri) {
        // Leaves name and image null and sets duration to 0.0.
        this(resourceType, resourceUri, null, null, 0.0);
    }

    public ResourceModel(int resourceType, String resourceUri, String resourceName, String resourceImage, double duration) {
        // Leaves description, artist and album null.
        this(resourceType, resourceUri, resourceName, null, resourceImage, null, null, duration);
    }

    public ResourceModel(int resourceType, String resourceUri, String resourceName, String description,
                         String resourceImage, String artist, String album, double duration) {
        this.resourceType = resourceType;
        this.resourceUri = resourceUri;
        this.resourceName = resourceName;
        this.description = description;
        this.resourceImage = resourceImage;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
    }

    protected ResourceModel(Parcel in) {
        // The read order must match writeToParcel field by field; a new field has to be added at
        // the same place in both.
        resourceType = in.readInt();
        resourceUri = in.readString();
        resourceName = in.readString();
        description = in.readString();
        resourceImage = in.readString();
        artist = in.readString();
        album = in.readString();
        duration = in.readDouble();
        courseId = in.readString();
        lessonId = in.readString();
        extParam = in.readString();
        encryptVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceType);
        dest.writeString(resourceUri);
        dest.writeString(resourceName);
        dest.writeString(description);
        dest.writeString(resourceImage);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeDouble(duration);
        dest.writeString(courseId);
        dest.writeString(lessonId);
        dest.writeString(extParam);
        dest.writeString(encryptVersion);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this creator through the field name CREATOR to rebuild models from a Parcel.
     */
    public static final Creator<ResourceModel> CREATOR = new Creator<ResourceModel>() {
        @Override
        public ResourceModel createFromParcel(Parcel in) {
            return new ResourceModel(in);
        }

        @Override
        public ResourceModel[] newArray(int size) {
            return new ResourceModel[size];
        }
    };

    /** Keys of "v3" resources come from the v3 key API. */
    public boolean isEncryptV3() {
        // The literal comes first, so a null version gives false, and "V3" counts the same as
        // "v3".
        return "v3".equalsIgnoreCase(encryptVersion);
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceImage() {
        return resourceImage;
    }

    public void setResourceImage(String resourceImage) {
        this.resourceImage = resourceImage;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getExtParam() {
        return extParam;
    }

    public void setExtParam(String extParam) {
        this.extParam = extParam;
    }

    public String getEncryptVersion() {
        return encryptVersion;
    }

    public void setEncryptVersion(String encryptVersion) {
        this.encryptVersion = encryptVersion;
    }
}
