/*
 * A mutable holder for one vary-view screen: a layout id, an image id, a message and a state code.
 * Its setters return the instance so that calls can be chained.
 */
package cn.gallelia.common.widget.varyview;

/**
 * varyview helper
 */

public class VaryViewHelperModel {
    private int layoutId, imgId, state;
    private String msg;
    /**
     * These are the values meant for the state field. The constructor and setState store any int
     * without checking it against them.
     */
    public static final int NORMAL = 0;
    public static final int NETERROR = 1;
    public static final int ERROR = 2;
    public static final int EMPTY = 3;

    public VaryViewHelperModel(int layoutId, int imgId, String msg, int state) {
        this.layoutId = layoutId;
        this.imgId = imgId;
        this.msg = msg;
        this.state = state;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Each setter returns this, so model.setMsg(m).setState(EMPTY) updates both fields in one
     * expression.
     */
    public VaryViewHelperModel setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public int getImgId() {
        return imgId;
    }

    public VaryViewHelperModel setImgId(int imgId) {
        this.imgId = imgId;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public VaryViewHelperModel setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public int getState() {
        return state;
    }

    public VaryViewHelperModel setState(int state) {
        this.state = state;
        return this;
    }
}
