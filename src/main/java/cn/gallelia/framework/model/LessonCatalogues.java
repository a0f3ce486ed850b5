/*
 * One lesson row in a course catalogue list: it carries the lesson's id, name, unlock and
 * completion flags, exam links and course classification. It reports item type TYPE_LESSION (2),
 * so a multi-type list adapter can tell it apart from unit rows, which report 1. Most members are
 * plain getters and setters; the setters for icon URL and brief flag return the instance for
 * chaining. The object passes between components as a Parcel, where writeToParcel and the Parcel
 * constructor handle all 28 instance fields in the same order, or as a Serializable.
 */
package cn.gallelia.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LessonCatalogues extends BaseCatalogueItem implements Parcelable, Serializable {

    private boolean isCurrentLesson;
    /**
     * Kept as text rather than a number and parceled as a String.
     */
    private String unlockLessonCount;
    private String summary;

    public boolean isCurrentLesson() {
        return isCurrentLesson;
    }

    public void setCurrentLesson(boolean isCurrentLesson) {
        this.isCurrentLesson = isCurrentLesson;
    }

    public String getUnlockLessonCount() {
        return unlockLessonCount;
    }

    public void setUnlockLessonCount(String unlockLessonCount) {
        this.unlockLessonCount = unlockLessonCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isMusicFlag() {
        return musicFlag;
    }

    public void setMusicFlag(boolean musicFlag) {
        this.musicFlag = musicFlag;
    }

    public int getUnlockType() {
        return unlockType;
    }


    /**
     * Always 2 (TYPE_LESSION); a UnitCatalogues row reports 1, which equals TYPE_UNIT.
     */
    @Override
    public int getItemType() {
        return TYPE_LESSION;
    }


    /**
     * Takes a single span when the list is laid out as a grid.
     */
    @Override
    public int getSpanSize() {
        return 1;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * Lesson-kind values 0, 1 and 2. They share numbers with the item-type values below:
     * TYPE_GIVE_LESSON and TYPE_UNIT are both 1, and TYPE_REVIEW_LESSON and TYPE_LESSION are both
     * 2. A bare number therefore does not say which group it came from.
     */
    public static final int TYPE_SYSTEM_LESSON = 0;
    public static final int TYPE_GIVE_LESSON = 1;
    public static final int TYPE_REVIEW_LESSON = 2;
    /**
     * Item-type values: units report 1 and this class reports TYPE_LESSION, 2, from getItemType.
     */
    public static final int TYPE_UNIT = 1;
    public static final int TYPE_LESSION = 2;
    /**
     * Separate from getItemType, which is fixed; this value is set through setType and parceled.
     */
    private int type;

    public String getIconUrl() {
        return iconUrl;
    }

    public LessonCatalogues setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    private String iconUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLessonIsEnd() {
        return lessonIsEnd;
    }

    public void setLessonIsEnd(boolean lessonIsEnd) {
        this.lessonIsEnd = lessonIsEnd;
    }

    private boolean lessonIsEnd;

    /**
     * Lets callers build an empty row and fill it through setters; the Parcel constructor below is
     * the other way in.
     */
    public LessonCatalogues() {
    }

    public boolean isBriefEndFlag() {
        return briefEndFlag;
    }

    public void setBriefEndFlag(boolean briefEndFlag) {
        this.briefEndFlag = briefEndFlag;
    }

    public String getExamUrl() {
        return examUrl;
    }

    public void setExamUrl(String examUrl) {
        this.examUrl = examUrl;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Exposes the mIndex field under the name index.
     */
    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getExamSuiteId() {
        return examSuiteId;
    }

    public void setExamSuiteId(int examSuiteId) {
        this.examSuiteId = examSuiteId;
    }

    /**
     * 课程状态: 0:已上完
     */
    public static final int STATUS_STUDY_END = 0;
    /**
     * 课程状态: 1:试听
     */
    public static final int STATUS_STUDY_PREVIEW = 1;
    /**
     * 课程状态: 2:未上完
     */
    public static final int STATUS_STUDY_WAIT = 2;
    private long lessonId;
    private String lessonName;
    private boolean briefFlag;//已解锁为true,未解锁(需要解锁)为false
    private String description;//已解锁展示这条，解锁课程的描述
    private boolean isLearned; //true 表示已经学完

    private boolean briefEndFlag;

    /**
     * 课程的状态，见 STATUS_STUDY_* 常量
     */
    private int status;

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getCourseSubType() {
        return courseSubType;
    }

    public void setCourseSubType(int courseSubType) {
        this.courseSubType = courseSubType;
    }

    public int getCv() {
        return cv;
    }

    public void setCv(int cv) {
        this.cv = cv;
    }

    private int courseType;
    private int courseSubType;
    private int cv;

    private boolean previewFlag;
    /**
     * courseWareFlag为true为解锁，此时完成状态为yes/no
     * courseWareFlag为false为未解锁，此时完成状态为未解锁
     */
    private boolean courseWareFlag;

    public boolean isPreviewFlag() {
        return previewFlag;
    }

    public void setPreviewFlag(boolean previewFlag) {
        this.previewFlag = previewFlag;
    }

    /**
     * Defaults to false, which the field note treats as locked.
     */
    public boolean isCourseWareFlag() {
        return courseWareFlag;
    }

    public void setCourseWareFlag(boolean courseWareFlag) {
        this.courseWareFlag = courseWareFlag;
    }

    public boolean isExamFlag() {
        return examFlag;
    }

    public void setExamFlag(boolean examFlag) {
        this.examFlag = examFlag;
    }

    public boolean isReviewFlag() {
        return reviewFlag;
    }

    public void setReviewFlag(boolean reviewFlag) {
        this.reviewFlag = reviewFlag;
    }

    private boolean musicFlag;
    private int unlockType;
    private String examUrl;
    private String shortId;
    private boolean examFlag;
    private boolean reviewFlag;

    public String getPosterImgUrl() {
        return posterImgUrl;
    }

    public void setPosterImgUrl(String posterImgUrl) {
        this.posterImgUrl = posterImgUrl;
    }

    private String posterImgUrl;
    private boolean isLastLesson;

    public boolean isLastLesson() {
        return isLastLesson;
    }

    public void setLastLesson(boolean lastLesson) {
        isLastLesson = lastLesson;
    }

    private int mIndex;
    private int examSuiteId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Defaults to false, meaning not yet finished.
     */
    public boolean isLearned() {
        return isLearned;
    }

    public void setLearned(boolean learned) {
        isLearned = learned;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    /**
     * A new object has status 0, which reads as STATUS_STUDY_END until setStatus is called.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Defaults to false, which the field note reads as still locked.
     */
    public boolean isBriefFlag() {
        return briefFlag;
    }

    /**
     * Returns the instance so calls can be chained.
     */
    public LessonCatalogues setBriefFlag(boolean briefFlag) {
        this.briefFlag = briefFlag;
        return this;
    }

    /**
     * Writes all 28 instance fields in a fixed order that the Parcel constructor reads back one
     * for one. A new field must go at the same position in both methods, or every value after it
     * lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lessonId);
        dest.writeString(this.lessonName);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.briefFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
        dest.writeByte(this.isLearned ? (byte) 1 : (byte) 0);
        dest.writeString(this.examUrl);
        dest.writeInt(this.status);
        dest.writeInt(this.examSuiteId);
        dest.writeByte(this.briefEndFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.previewFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.courseWareFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.examFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reviewFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.lessonIsEnd ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mIndex);
        dest.writeString(this.shortId);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.type);
        dest.writeInt(this.unlockType);
        dest.writeByte(this.musicFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.unlockLessonCount);
        dest.writeString(this.summary);
        dest.writeByte(this.isCurrentLesson ? (byte) 1 : (byte) 0);
        dest.writeInt(this.courseType);
        dest.writeInt(this.courseSubType);
        dest.writeInt(this.cv);
        dest.writeString(this.posterImgUrl);
        dest.writeByte(this.isLastLesson ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the writeToParcel order; any nonzero byte is taken as true.
     */
    protected LessonCatalogues(Parcel in) {
        this.lessonId = in.readLong();
        this.lessonName = in.readString();
        this.briefFlag = in.readByte() != 0;
        this.description = in.readString();
        this.isLearned = in.readByte() != 0;
        this.examUrl = in.readString();
        this.status = in.readInt();
        this.examSuiteId = in.readInt();
        this.briefEndFlag = in.readByte() != 0;
        this.previewFlag = in.readByte() != 0;
        this.courseWareFlag = in.readByte() != 0;
        this.examFlag = in.readByte() != 0;
        this.reviewFlag = in.readByte() != 0;
        this.lessonIsEnd = in.readByte() != 0;
        this.mIndex = in.readInt();
        this.shortId = in.readString();
        this.iconUrl = in.readString();
        this.type = in.readInt();
        this.unlockType = in.readInt();
        this.musicFlag = in.readByte() != 0;
        this.unlockLessonCount = in.readString();
        this.summary = in.readString();
        this.isCurrentLesson = in.readByte() != 0;
        this.courseType = in.readInt();
        this.courseSubType = in.readInt();
        this.cv = in.readInt();
        this.posterImgUrl = in.readString();
        this.isLastLesson = in.readByte() != 0;
    }

    /**
     * Reports no special content flags for this parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed for Parcelable; UnitCatalogues also uses it to rebuild its typed list of lessons.
     */
    public static final Creator<LessonCatalogues> CREATOR = new Creator<LessonCatalogues>() {
        @Override
        public LessonCatalogues createFromParcel(Parcel source) {
            return new LessonCatalogues(source);
        }

        @Override
        public LessonCatalogues[] newArray(int size) {
            return new LessonCatalogues[size];
        }
    };
}
