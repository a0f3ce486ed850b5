/*
 * One unit row in a course catalogue list, grouping a unit's names, cover and icon images,
 * position and course classification with its list of LessonCatalogues. getItemType returns 1, so
 * a multi-type adapter can tell it apart from lesson rows, which return 2. buildUnitIndexTitle
 * turns the English type name and either the position or the Chinese type name into a heading. It
 * travels as a Parcel or as a Serializable; the Parcel form writes the lessons as a typed list
 * rebuilt through LessonCatalogues.CREATOR.
 */
package cn.gallelia.framework.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * MultiItemEntity is already inherited through BaseCatalogueItem, so naming it again here changes
 * nothing.
 */
public class UnitCatalogues extends BaseCatalogueItem implements Parcelable, MultiItemEntity, Serializable {

    private String typeName;//单元类型中文名

    public String getTypeName() {
        return typeName;
    }

    public UnitCatalogues setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public UnitCatalogues() {

    }

    public String getTypeNameEN() {
        return typeNameEN;
    }

    public void setTypeNameEN(String typeNameEN) {
        this.typeNameEN = typeNameEN;
    }

    private String typeNameEN;//英文名
    private boolean giveUnit; //证明是否是赠课单元
    /**
     * Used as the number in buildUnitIndexTitle for normal units and ignored there for give units.
     */
    private int unitPosition;//单元位置

    /**
     * 是否是轻课程
     */
    private boolean showInQingKe;
    public void setGiveUnit(boolean giveUnit) {
        this.giveUnit = giveUnit;
    }

    public boolean isGiveUnit() {
        return giveUnit;
    }

    public int getUnitPosition() {
        return unitPosition;
    }

    public void setUnitPosition(int unitPosition) {
        this.unitPosition = unitPosition;
    }

    public boolean isShowInQingKe() {
        return showInQingKe;
    }

    public void setShowInQingKe(boolean showInQingKe) {
        this.showInQingKe = showInQingKe;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    private String coverImage;//封面

    /**
     * Always 1, the same value as LessonCatalogues.TYPE_UNIT.
     */
    @Override
    public int getItemType() {
        return 1;
    }


    @Override
    public int getSpanSize() {
        return 1;
    }

    public String getSubName() {
        return subName;
    }

    public UnitCatalogues setSubName(String subName) {
        this.subName = subName;
        return this;
    }

    private String subName;

    /**
     * Not written by writeToParcel, so it is null on any instance rebuilt from a Parcel.
     */
    private List<Object> lessonSeries;

    public List<Object> getLessonSeries() {
        return lessonSeries;
    }

    public void setLessonSeries(List<Object> lessonSeries) {
        this.lessonSeries = lessonSeries;
    }

    public void setUnitIconUrl(String unitIconUrl) {
        this.unitIconUrl = unitIconUrl;
    }

    public String getUnitIconUrl() {
        return unitIconUrl;
    }

    private String unitIconUrl;

    public String getUnitSubname() {
        return unitSubname;
    }

    public void setUnitSubname(String unitSubname) {
        this.unitSubname = unitSubname;
    }

    private String unitSubname;//单元副标题
    private int unitId;
    private String name;//unit--name

    private String unitName;

    /**
     * Parceled as a typed list. A null list is written as length -1 and comes back null; an empty
     * list comes back empty.
     */
    private List<LessonCatalogues> lessonCatalogues;

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public List<LessonCatalogues> getLessonCatalogues() {
        return lessonCatalogues;
    }

    public void setLessonCatalogues(List<LessonCatalogues> lessonCatalogues) {
        this.lessonCatalogues = lessonCatalogues;
    }

    private boolean isCurrent;

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    private int courseType;
    private int courseSubType;
    private int cv;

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 17 of the 18 fields, all but lessonSeries, in an order the Parcel constructor
     * mirrors. Booleans are single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unitId);
        dest.writeString(this.unitName);
        dest.writeString(this.typeName);
        dest.writeString(this.subName);
        dest.writeString(this.name);
        dest.writeString(this.typeNameEN);
        dest.writeString(this.unitIconUrl);
        // Writes the list size, then each lesson through its own writeToParcel, one after another.
        dest.writeTypedList(this.lessonCatalogues);
        dest.writeString(this.unitSubname);
        dest.writeByte(this.isCurrent ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverImage);
        dest.writeInt(this.unitPosition);
        dest.writeByte(this.giveUnit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.courseType);
        dest.writeInt(this.courseSubType);
        dest.writeByte(this.showInQingKe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cv);
    }

    /**
     * Reads in writeToParcel order; lessonSeries is left null.
     */
    protected UnitCatalogues(Parcel in) {
        this.unitId = in.readInt();
        this.unitName = in.readString();
        this.typeName = in.readString();
        this.subName = in.readString();
        this.name = in.readString();
        this.typeNameEN = in.readString();
        this.unitIconUrl = in.readString();
        // Uses LessonCatalogues.CREATOR to rebuild each lesson into a new ArrayList.
        this.lessonCatalogues = in.createTypedArrayList(LessonCatalogues.CREATOR);
        this.unitSubname = in.readString();
        this.isCurrent = in.readByte() != 0;
        this.coverImage = in.readString();
        this.unitPosition = in.readInt();
        this.giveUnit = in.readByte() != 0;
        this.courseType = in.readInt();
        this.courseSubType = in.readInt();
        this.showInQingKe = in.readByte() != 0;
        this.cv = in.readInt();
    }

    public static final Creator<UnitCatalogues> CREATOR = new Creator<UnitCatalogues>() {
        @Override
        public UnitCatalogues createFromParcel(Parcel source) {
            return new UnitCatalogues(source);
        }

        @Override
        public UnitCatalogues[] newArray(int size) {
            return new UnitCatalogues[size];
        }
    };


    /**
     * Joins an English prefix with either the position or a Chinese label, with no space between
     * them. The prefix is typeNameEN, or "Unit" when that is null or empty. A normal unit appends
     * unitPosition, so an empty typeNameEN and position 3 give "Unit3". A give unit appends
     * typeName instead, or the fixed Chinese fallback when typeName is empty, so typeNameEN
     * "Bonus" and typeName "X" give "BonusX".
     */
    public String buildUnitIndexTitle() {
        String unitEnTitle = TextUtils.isEmpty(getTypeNameEN()) ? "Unit" : getTypeNameEN();
        String unitCnTitle = TextUtils.isEmpty(getTypeName()) ? "赠课" : getTypeName();
        String unitIndexTitle = unitEnTitle + (!isGiveUnit() ? String.valueOf(getUnitPosition()) : unitCnTitle);
        return unitIndexTitle;
    }
}
