/*
 * Draws a dimmed layer over the screen with transparent shapes cut around each BaseGuideItem's
 * rectangle, places each item's add view just below its hole, and swallows touches and back
 * presses unless allowed. show copies the items, sizes an offscreen bitmap to the union of all
 * holes and fills it with the background colour, then posts run to add the child views after the
 * configured delay. onDraw punches the holes and rings into that bitmap, draws it in place and
 * covers the rest of the screen with one thick stroked rectangle. mHoleList is the state shared by
 * drawing, child placement and touch handling.
 */
package cn.gallelia.common.view.guideview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.gallelia.utils.CollectionUtil;
import cn.gallelia.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout implements View.OnKeyListener, Runnable {

    public static final String TAG = "GuideView";
    /**
     * Stays 0 for the XML constructors, which never read a Builder.
     */
    private int mBackgroundColor;
    private boolean mOutsideTouchable;
    private boolean mDismissWhenTouchOuside;
    private boolean mIsAutoLocatePopup;
    private long mDelayTime;
    private Paint mDefaultPaint;
    /**
     * Offscreen layer covering only the union of the holes; drawing on it with CLEAR makes the
     * holes transparent.
     */
    private Bitmap mBitmap;
    private RectF mBitmapRect = new RectF();
    private Canvas mCanvas = new Canvas();
    private List<BaseGuideItem> mHoleList = new ArrayList<>();
    private final PorterDuffXfermode mTransparentPdf = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private OnGuideChangedListener mOnGuideChangedListener;
    /**
     * Width of the stroke that dims everything outside mBitmapRect; computed in show.
     */
    private float mStrokeWidth;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public GuideView(Context context, Builder builder) {
        super(context);
        // Parameters must be copied before initView, which sets the paint colour from
        // mBackgroundColor.
        initParams(builder);
        initView();
    }

    private void initParams(@NonNull Builder builder) {
        if (builder == null) {
            return;
        }
        mBackgroundColor = builder.backgroundColor;
        mOutsideTouchable = builder.outsideTouchable;
        mDismissWhenTouchOuside = builder.dismissWhenTouchOuside;
        mIsAutoLocatePopup = builder.isAutoLocatePopup;
        mDelayTime = builder.delayTime;
        mOnGuideChangedListener = builder.onGuideChangedListener;
    }

    private void initView() {
        mDefaultPaint = new Paint();
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setDither(true);
        mDefaultPaint.setColor(mBackgroundColor);
        setLayerType(LAYER_TYPE_NONE, null);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // Focus in touch mode lets the back-key listener receive events.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
    }

    /**
     * Replaces the previous items rather than appending; null items are dropped.
     */
    private void setData(BaseGuideItem... items) {
        mHoleList.clear();
        if (items != null) {
            for (BaseGuideItem item : items) {
                if (item != null) {
                    mHoleList.add(item);
                }
            }
        }
    }

    public void clearData() {
        mHoleList.clear();
    }

    public void show(BaseGuideItem... items) {
        setData(items);
        if (!CollectionUtil.collectionIsEmpty(mHoleList)) {
            // Starts empty so the first union sets the rect to that hole and later ones grow it.
            mBitmapRect = new RectF();
            if (mHoleList != null && !mHoleList.isEmpty()) {
                for (BaseGuideItem item : mHoleList) {
                    mBitmapRect.union(item.getRelyRectF());
                }
            }
            // Largest distance from the union rect to any screen edge. Example: screen 1080×1920
            // and union (100, 300, 500, 700) give max(100, 300, 580, 1220) = 1220, wide enough for
            // the stroke in onDraw to reach every edge.
            mStrokeWidth = Math.max(Math.max(mBitmapRect.left, mBitmapRect.top),
                    Math.max(PhoneUtils.getScreenWidth(getContext()) - mBitmapRect.right,
                            PhoneUtils.getScreenHeight(getContext()) - mBitmapRect.bottom));
            // A zero-size union means the holes are not laid out yet; a small placeholder bitmap
            // is used and a stack trace is logged.
            if (mBitmapRect.width() > 0 && mBitmapRect.height() > 0) {
                mBitmap =
                        Bitmap.createBitmap((int) mBitmapRect.width(), (int) mBitmapRect.height(), Bitmap.Config.ARGB_8888);
            } else {
                mBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                new UnsupportedOperationException("需要高亮的view尚未加载完，请调整适当的时机或者延迟").printStackTrace();
            }

            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(mBackgroundColor);

            // Child views are added later from run, after mDelayTime milliseconds.
            postDelayed(this, mDelayTime);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!CollectionUtil.collectionIsEmpty(mHoleList)) {
            if (mBitmap == null) {
                return;
            }
            // The style is reset on each pass because the last step of the previous pass leaves
            // the paint in STROKE.
            mDefaultPaint.setStyle(Paint.Style.FILL);
            for (BaseGuideItem holeItem : mHoleList) {

                RectF rect = new RectF(holeItem.mRelyRectF);

                // CLEAR wipes the shape's pixels in the bitmap, leaving a transparent hole.
                mDefaultPaint.setXfermode(mTransparentPdf);
                mDefaultPaint.setColor(mBackgroundColor);

                // Hole rects are in window coordinates; shifting by the bitmap origin maps them
                // into the bitmap.
                rect.offset(-mBitmapRect.left, -mBitmapRect.top);
                drawElement(holeItem.mViewShape, mCanvas, rect, holeItem.getRadius(), mDefaultPaint);

                // The ring is made by filling the shape with the stroke colour, then clearing the
                // same shape inset by the stroke size with a smaller radius. Example: hole (100,
                // 100, 300, 300), stroke 4 and radius 20 fill that square, then clear (104, 104,
                // 296, 296) with radius 16, leaving a 4-pixel border.
                if (holeItem.getStrokeSize() > 0) {

                    mDefaultPaint.setStrokeWidth(holeItem.getStrokeSize());
                    mDefaultPaint.setColor(holeItem.getStrokeColor());
                    mDefaultPaint.setXfermode(null);
                    drawElement(holeItem.mViewShape, mCanvas, rect, holeItem.getRadius(), mDefaultPaint);

                    mDefaultPaint.setXfermode(mTransparentPdf);

                    RectF strokeRect =
                            new RectF(holeItem.mRelyRectF.left + holeItem.getStrokeSize(),
                                    holeItem.mRelyRectF.top + holeItem.getStrokeSize(),
                                    holeItem.mRelyRectF.right - holeItem.getStrokeSize(),
                                    holeItem.mRelyRectF.bottom - holeItem.getStrokeSize());

                    strokeRect.offset(-mBitmapRect.left, -mBitmapRect.top);

                    drawElement(holeItem.mViewShape, mCanvas, strokeRect, holeItem.getRadius() - holeItem.getStrokeSize(), mDefaultPaint);
                }
            }

            // The bitmap is drawn at its own position, so the holes land over their targets when
            // the view's origin matches the window's, as when GuideManager fills the decor view.
            canvas.drawBitmap(mBitmap, mBitmapRect.left, mBitmapRect.top, null);

            mDefaultPaint.setColor(mBackgroundColor);
            mDefaultPaint.setXfermode(null);
            mDefaultPaint.setStyle(Paint.Style.STROKE);
            mDefaultPaint.setStrokeWidth(mStrokeWidth);
            // fillRect grows the rect by half the stroke width on each side, so the stroke's inner
            // edge meets the bitmap edge and its outer edge reaches one stroke width beyond it,
            // covering the rest of the screen.
            canvas.drawRect(fillRect(mBitmapRect), mDefaultPaint);
        }
    }

    /**
     * @Des 抠图type
     */
    private void drawElement(BaseGuideItem.ViewShape viewShape, Canvas canvas, RectF rectF, int radius, Paint paint) {
        // Circle uses the rect centre and the radius; rectangle and oval ignore the radius; the
        // rounded rect uses it for both corner radii.
        switch (viewShape) {
            case TYPE_CIRCLE:
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, paint);
                break;
            case TYPE_RECTANGLE:
                canvas.drawRect(rectF, paint);
                break;
            case TYPE_OVAL:
                canvas.drawOval(rectF, paint);
                break;
            case TYPE_ROUND_RECT:
                canvas.drawRoundRect(rectF, radius, radius, paint);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With outside touch enabled the view dispatches normally and never dismisses itself.
        if (mOutsideTouchable) {
            return super.dispatchTouchEvent(event);
        }
        if (!CollectionUtil.collectionIsEmpty(mHoleList)) {
            for (BaseGuideItem item : mHoleList) {
                if (!CollectionUtil.collectionIsEmpty(item.getTouchWhiteList())) {

                    for (RectF rect : item.getTouchWhiteList()) {
                        // Strict comparisons: a touch exactly on a white-list edge does not pass
                        // through.
                        if (rect != null && event.getX() > rect.left && event.getX() < rect.right
                                && event.getY() < rect.bottom && event.getY() > rect.top) {
                            // Whitelisted touches reach the children by normal dispatch and skip
                            // the dismissal check below.
                            return super.dispatchTouchEvent(event);
                        }
                    }
                }
            }
        }

        // On finger-up outside a measured add view, the holes and add views are cleared and the
        // guide leaves its parent. Only the first matching item is checked.
        if (event.getAction() == MotionEvent.ACTION_UP && mDismissWhenTouchOuside) {
            if (!CollectionUtil.collectionIsEmpty(mHoleList)) {
                for (BaseGuideItem item : mHoleList) {
                    if (item.mAddViewRectF != null && (event.getX() < item.mAddViewRectF.left
                            || event.getX() > item.mAddViewRectF.right || event.getY() > item.mAddViewRectF.bottom
                            || event.getY() < item.mAddViewRectF.top)) {
                        mHoleList.clear();
                        invalidate();
                        removeAllViews();
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(this);
                        }
                        break;
                    }
                }
            }
        }
        // Every other event is consumed, so neither the add views nor the views under the overlay
        // receive it.
        return true;
    }

    /**
     * Example: rect (100, 300, 500, 700) with stroke 1220 becomes (-510, -310, 1110, 1310).
     */
    private RectF fillRect(RectF rectF) {
        RectF rect = new RectF();

        rect.left = rectF.left - mStrokeWidth / 2;
        rect.top = rectF.top - mStrokeWidth / 2;
        rect.right = rectF.right + mStrokeWidth / 2;
        rect.bottom = rectF.bottom + mStrokeWidth / 2;
        return rect;
    }

    @Override
    public void run() {
        // Runs on the UI thread through postDelayed and reads each hole rect at that moment, so
        // rects filled by a layout callback after show are used here.
        for (BaseGuideItem item : mHoleList) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // The add view sits below the hole. The status-bar height is subtracted because
            // GuideManager pads the top by that amount and margins count from inside the padding;
            // e.g. hole top 300, height 100, offset 20 and status bar 60 give a margin of 360,
            // placing the view at 420.
            params.leftMargin = (int) (item.mRelyRectF.left + item.mOffSetX);
            params.topMargin =
                    (int) (item.mRelyRectF.top + item.mRelyRectF.height() + item.mOffSetY - PhoneUtils.getStatusBarHeight(getContext()));
            // A view can have only one parent, so it is detached first; this also lets the same
            // add view be shown again.
            if (item.getAddView().getParent() != null) {
                ((ViewGroup) item.getAddView().getParent()).removeView(item.getAddView());
            }
            addView(item.getAddView(), params);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes back-key events so the activity does not act on them while the guide has focus;
        // other keys pass on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public interface OnGuideChangedListener {
        void onShowed(View v, RectF rect, View view);

        void onRemovedItems(View v, RectF rect, View view);

        void onRemovedView();
    }

    @SuppressWarnings("ALL")
    public static class Builder {
        private @ColorInt
        int backgroundColor = 0xb2000000;

        private boolean outsideTouchable = false;
        private boolean dismissWhenTouchOuside;
        private boolean isAutoLocatePopup;
        private long delayTime;
        private OnGuideChangedListener onGuideChangedListener;

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setDismissWhenTouchOuside(boolean dismissWhenTouchOuside) {
            this.dismissWhenTouchOuside = dismissWhenTouchOuside;
            return this;
        }

        public Builder setAutoLocatePopup(boolean autoLocatePopup) {
            isAutoLocatePopup = autoLocatePopup;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public Builder setOnGuideChangedListener(OnGuideChangedListener onGuideChangedListener) {
            this.onGuideChangedListener = onGuideChangedListener;
            return this;
        }

        /**
         * Copies the builder's values into a new view, so later builder changes do not affect it.
         */
        public GuideView build(Context context) {
            return new GuideView(context, this);
        }
    }
}
