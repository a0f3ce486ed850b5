/*
 * Shows a guide overlay on an Activity: a GuideView filling the window's decor view, holding one
 * child per GuideItemParams at that item's computed screen offset. show() stores the items, hooks
 * the touch callback and posts this Runnable on the main-thread handler after mDelayTime. run()
 * then rebuilds the children, passes the items to the GuideView and attaches it once, finding it
 * again later by its fixed id. Touches return through touchEvent, which turns a press and release
 * on the same item into onItemTouchClick and can close the overlay on other taps. The back key can
 * close it through onKey; removeView detaches it, and recycler tears everything down.
 */
package com.dortatro.common.view.guideview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dortatro.utils.CollectionUtil;
import cn.dortatro.utils.PhoneUtils;
import cn.dortatro.utils.log.Logger;

import com.dortatro.common.R;
import com.dortatro.common.app.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideManager implements View.OnKeyListener, GuideView.onGuideTouchListener,Runnable
{
    /**
     * Fixed id given to the overlay so that findViewById on the decor view tells whether it is
     * currently attached.
     */
    private  static  final int  sGuideViewId       = Integer.MAX_VALUE;
    private         Activity    mActivity;
    private         GuideView   mGuideView;
    /**
     * Point of the last kept press, or NaN after a press that missed every item or had no
     * listener.
     */
    private         float       mDownX, mDownY;
    /**
     * Value touchEvent returns for every event it does not consume itself.
     */
    private         boolean     mTouchIntercept    = true;
    private         boolean     mBtBackIsClose;
    private         boolean     mTouchIsClose      ;
    /**
     * Delay in milliseconds before run() builds the overlay; 0 still posts instead of building
     * inline.
     */
    private         int         mDelayTime         = 0;
    private         Handler     mHandler           = new Handler(Looper.getMainLooper());
    private OnGuideChangedListener mOnGuideChangedListener;
    private OnItemClickListener mOnItemClickListener;
    private FrameLayout         mDecorView;
    private List<GuideItemParams> mGuideItems =  new ArrayList<>();

    public GuideManager(Activity activity)
    {
       if (activity == null) throw new RuntimeException("参数不能为null");
        this.mActivity = activity;
        // The cast requires the decor view to be a FrameLayout; the overlay is later added to it
        // at match-parent size.
        this.mDecorView = (FrameLayout)activity.getWindow().getDecorView();
        mGuideView = new GuideView(mActivity);
        // Top padding of the status bar height; getLp subtracts the same height so children land
        // at their screen offsets.
        mGuideView.setPadding(0,PhoneUtils.getStatusBarHeight(mActivity),0,0);
        mGuideView.setOnKeyListener(this);
    }

    public GuideManager addViews(List<GuideItemParams> items)
    {
        if(!CollectionUtil.collectionIsEmpty(items)) mGuideItems.addAll(items);
        return this;
    }

    public GuideManager clearViews()
    {
        mGuideItems.clear();
        return this;
    }

    public OnItemClickListener getOnItemClickListener()
    {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    public TextView getDefultTextView(int strId)
    {
        String content  = mActivity.getApplication().getResources().getString(strId);
        // An empty resource string falls back to a fixed placeholder text.
        return getDefultTextView(TextUtils.isEmpty(content)? "未找到对应的文本":content);
    }

    public TextView getDefultTextView(CharSequence cs)
    {
        TextView tv = new TextView(mActivity);
        tv.setText(cs);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15f);
        tv.setLineSpacing(PhoneUtils.dip2px(mActivity,5),1f);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public ImageView getDefultTopAndLeftIv()
    {
        return getDefultImageView(R.mipmap.ic_empty);
    }

    public ImageView getDefultImageView(@DrawableRes int resId)
    {
        ImageView imagView = new ImageView(mActivity);
        imagView.setImageResource(resId);
        return imagView;
    }

    public TextView getDefultIKnowBt(String text)
    {
        TextView tv = new TextView(mActivity);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15f);
        tv.setPadding(PhoneUtils.dip2px(mActivity,15),PhoneUtils.dip2px(mActivity,5),PhoneUtils.dip2px(mActivity,15),PhoneUtils.dip2px(mActivity,5));
        tv.setBackgroundResource(R.drawable.solid_white_bg);
        tv.setText(text);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tapping the default button closes the overlay through the same path as any other
                // removal.
                removeView();
            }
        });
        return tv;
    }

    public void  show(GuideItemParams ... guideItemParamses)
    {
        // Replaces the whole item list, including anything added through addViews, with the given
        // items.
        mGuideItems = new ArrayList<>(Arrays.asList(guideItemParamses));
        // The touch callback serves clicks, touch-to-close and touch interception alike.
        mGuideView.setOnGuideTouchListener(this);
        // The overlay is built later in run() on the main thread; only recycler cancels a pending
        // post.
        mHandler.postDelayed(this, mDelayTime);
    }

    public void removeView()
    {
        // Acts only while attached, so repeated calls fire onRemoved once per showing.
        if(mGuideView != null && mGuideView.getParent() != null)
        {
            mGuideView.removeAllViews();
            mDecorView.removeView(mGuideView);
            if(mOnGuideChangedListener != null) mOnGuideChangedListener.onRemoved();
        }

    }

    public boolean isTouchIsClose()
    {
        return mTouchIsClose;
    }

    public GuideManager setTouchIsClose(boolean touchIsClose)
    {
        mTouchIsClose = touchIsClose;
        return this;
    }

    public void setBgColor(int color)
    {
        mGuideView.setBgColor(color);
        // Redraws only when the overlay is attached.
        if(mDecorView.findViewById(sGuideViewId) != null) mGuideView.invalidate();
    }

    public boolean isTouchIntercept()
    {
        return mTouchIntercept;
    }

    public boolean isBtBackIsClose()
    {
        return mBtBackIsClose;
    }

    public void setBtBackIsClose(boolean btBackIsClose)
    {
        mBtBackIsClose = btBackIsClose;
    }

    public void setTouchIntercept(boolean touchIntercept)
    {
        mTouchIntercept = touchIntercept;
    }

    public int getDelayTime()
    {
        return mDelayTime;
    }

    public GuideManager setDelayTime(int delayTime) {
        this.mDelayTime = delayTime;
        return this;
    }

    public GuideManager setOnGuideChangedListener(OnGuideChangedListener onGuideChangedListener)
    {
        this.mOnGuideChangedListener = onGuideChangedListener;

        return this;
    }


    private RelativeLayout.LayoutParams getLp(int offSetX, int offSetY)
    {
        RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = offSetX;
        // Offsets are screen coordinates, so the status bar is taken off: offSetY 300 with a 60 px
        // status bar gives topMargin 240.
        lp.topMargin = offSetY - PhoneUtils.getStatusBarHeight(BaseApplication.appContext);
        return lp;
    }

    @Override
    public void run()
    {
        // onShowed fires before the children are built or attached.
        if(mOnGuideChangedListener != null) mOnGuideChangedListener.onShowed();
        mGuideView.removeAllViews();
        // Items without an add view get a default image; offsets are read here, so View anchors
        // are measured at this moment.
        for(GuideItemParams gip : mGuideItems) mGuideView.addView(gip.getAddView() == null ? getDefultImageView(R.drawable.bw_music_lesson_guide_bg) : gip.getAddView(), getLp(gip.getOffSetX(), gip.getOffSetY()));
        mGuideView.setDate(mGuideItems);
        // Attaches only once; a later show on an attached overlay just refreshes its children and
        // items.
        if(mDecorView.findViewById(sGuideViewId) == null)
        {
            mGuideView.setId(sGuideViewId);
            mDecorView.addView(mGuideView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Returns the index of the first item whose rect strictly contains the point, with edges
     * excluded, or -1; NaN coordinates fail every comparison and so give -1.
     */
    private int checkViewClick(float x, float y)
    {
        for (int i = 0; i < mGuideItems.size(); i++)
        {
            RectF rf = mGuideItems.get(i).getInitRectF();
            if(rf.left < x && rf.right > x && rf.top < y && rf.bottom > y)
            {
                Logger.LOGD(getClass().getSimpleName(),"在列表中：" + i);
                return i;
            }
        }
        Logger.LOGD(getClass().getSimpleName(),"在列表中：-01");
        return -1;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Acts on key release only and only when back-to-close is on; otherwise the key passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBtBackIsClose)
        {
            removeView();
            return true;
        }
        return false;
    }

    public interface OnItemClickListener
    {
        /**
         * 返回本次点击的控件的id
         */
        void onItemTouchClick(int viewId,float offsetX, float offsetY);
    }

    public interface OnGuideChangedListener
    {
        void  onShowed();
        void  onRemoved();
    }

    @Override
    public boolean touchEvent(MotionEvent event)
    {
        Logger.LOGD(getClass().getSimpleName(),"X:" + event.getX() + "   Y" + event.getY());
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A press is kept only over an item and with a click listener set; it is then
                // consumed whatever mTouchIntercept says.
                if (checkViewClick(event.getX(),event.getY()) != -1 && mOnItemClickListener != null)
                {
                    mDownX = event.getX();mDownY = event.getY();
                    return true;
                }
                // A press that is not kept also drops the one before it.
                mDownX = mDownY = Float.NaN;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The item under the recorded press must also be under the release: a press at
                // (50, 50) and a release at (58, 53), both on item 0, report onItemTouchClick(id,
                // 8, 3).
                int downViewId = checkViewClick(mDownX,mDownY);
                if (downViewId != -1 && downViewId == checkViewClick(event.getX(),event.getY()))
                {
                    if(mOnItemClickListener != null)
                    {
                        mOnItemClickListener.onItemTouchClick(mGuideItems.get(downViewId).getId(),event.getX() - mDownX,event.getY() - mDownY);
                        return true;
                    }
                }
                else if(mTouchIsClose)
                {
                    // A release off its press item closes the overlay when touch-to-close is on; a
                    // matched release with no listener does neither.
                    removeView();
                }
                break;
            }
        }
        // Move events and unconsumed press or release events return the intercept flag.
        return mTouchIntercept;
    }

    public int getChildCount()
    {
        return mGuideView != null ? mGuideView.getChildCount() : 0;
    }

    /**
     * Detaches first while the fields are still set, then cancels a pending run() so it cannot
     * rebuild after teardown, then drops references; methods that use the guide view or item list
     * fail after this.
     */
    public void recycler()
    {
        removeView();
        mHandler.removeCallbacks(this);
        mOnItemClickListener = null;
        mOnGuideChangedListener = null;
        mGuideView.setOnKeyListener(null);
        mGuideView.setOnTouchListener(null);
        mGuideView.recycler();
        mGuideItems = null;
        mActivity = null;
        mGuideView = null;
    }
}
