// Stands in for DragSortController (com.mobeta.android.dslv, Apache-2.0), which no registry serves:
// a touch listener that, in fling-remove mode, removes the row flung sideways. Sorting is not supported.
package cn.com.pelrovio.projectk.act.todo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener {
    public static final int FLING_REMOVE = 1;

    private final DragSortListView mDslv;
    private final GestureDetector mDetector;
    private int mRemoveMode = FLING_REMOVE;
    private boolean mRemoveEnabled;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
        mDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!mRemoveEnabled || mRemoveMode != FLING_REMOVE || e1 == null || Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                int pos = mDslv.pointToPosition((int) e1.getX(), (int) e1.getY());
                if (pos < 0) {
                    return false;
                }
                mDslv.removeItem(pos);
                return true;
            }
        });
    }

    public View onCreateFloatView(int position) {
        return null;
    }

    public void onDestroyFloatView(View floatView) {
    }

    /** Position of the row a drag would start on, or -1 for none. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** Position of the row under the touch, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        return mDslv.pointToPosition((int) ev.getX(), (int) ev.getY());
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
