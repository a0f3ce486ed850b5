/*
 * A fling animation step for WheelView, run repeatedly as a TimerTask. Each run moves the wheel's
 * totalScrollY by a slice of a decaying velocity, then sends message 1000 to the wheel's handler.
 * Once the speed is 20 or below, it calls cancelFuture and sends message 2000 instead.
 */
package cn.gallelia.common.widget.wheelview.lib;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {

    /**
     * Starts at Integer.MAX_VALUE to mark that the first run has not yet clamped velocityY.
     */
    float currentVelocity;
    final float velocityY;
    final WheelView loopView;

    InertiaTimerTask(WheelView loopview, float velocityY) {
        super();
        this.loopView = loopview;
        this.velocityY = velocityY;
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        if (currentVelocity == Integer.MAX_VALUE) {
            // The starting speed is capped at 2000 in either direction, so a velocityY of -3500
            // becomes -2000 while 1500 is kept.
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // The distance moved this tick is the velocity times 10/1000, truncated: a velocity of
        // 2000 moves 20 px and 99 moves 0.
        int i = (int) ((currentVelocity * 10F) / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - i;
        // Without looping, scrolling is limited to the span from the first item (top) to the last
        // item (bottom), measured relative to initPosition.
        if (!loopView.isLoop) {

            float itemHeight = loopView.itemHeight;
            float top = (-loopView.initPosition) * itemHeight;
            float bottom = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;

            if (loopView.totalScrollY - itemHeight * 0.25 < top)
                top = loopView.totalScrollY + i;
            else if (loopView.totalScrollY + itemHeight * 0.25 > bottom)
                bottom = loopView.totalScrollY + i;

            // Reaching a bound clamps the position and sets a velocity of 40 pointing back inside.
            // The decay below turns that into 20, so the next run ends the fling.
            if (loopView.totalScrollY <= top) {
                currentVelocity = 40F;
                loopView.totalScrollY =  (int) top;
            } else if (loopView.totalScrollY >= bottom) {
                loopView.totalScrollY =  (int) bottom;
                currentVelocity = -40F;
            }
        }
        // Each run takes 20 off the magnitude, so a 2000 fling moves on 99 runs and stops on the
        // 100th.
        if (currentVelocity < 0.0F) {
            currentVelocity = currentVelocity + 20F;
        } else {
            currentVelocity = currentVelocity - 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
