/*
 * Turns GestureDetector callbacks into SwipeLayout moves: a scroll shifts the layout horizontally
 * by the finger's travel, and a fling settles it to one side depending on the direction.
 */
package app.swipe.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import qrcode.reader.views.swipe.SwipeLayout;

public class SwipeGestureListener implements GestureDetector.OnGestureListener {
    public final SwipeLayout swipeLayout;

    public SwipeGestureListener(SwipeLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        swipeLayout.onTouchDown();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // The offset is the total travel since the gesture's down event (e2 minus e1), added to
        // the layout's current left and right while top and bottom stay put. Example: travel 30
        // with left 0 and right 300 moves to 30 and 330.
        int l = (int) (e2.getX() - e1.getX());
        l += swipeLayout.getLeft();

        int t = swipeLayout.getTop();

        int r = (int) (e2.getX() - e1.getX());
        r += swipeLayout.getRight();

        int b = swipeLayout.getBottom();
        swipeLayout.moveTo(l, t, r, b);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float v = e2.getX() - e1.getX();
        float v1 = e1.getX() - e2.getX();
        // Only the sign of the horizontal travel matters: positive calls swipeTo(1), zero or
        // negative calls swipeTo(2); the velocities are not read.
        if (v > 0) {
            //向右
            swipeLayout.swipeTo(1);
        } else {
            //向左
            swipeLayout.swipeTo(2);
        }
        return false;
    }
}
