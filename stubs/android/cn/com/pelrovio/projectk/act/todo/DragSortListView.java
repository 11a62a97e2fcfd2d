// Stands in for DragSortListView (com.mobeta.android.dslv, Apache-2.0), which no registry serves:
// a ListView whose rows a DragSortController removes by a sideways fling. Only the members the app calls.
package cn.com.pelrovio.projectk.act.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private DragSortController mController;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(DragSortController controller) {
        mController = controller;
    }

    /** Removes row {@code position} from an ArrayAdapter-backed list. */
    @SuppressWarnings("unchecked")
    void removeItem(int position) {
        ListAdapter a = getAdapter();
        if (a instanceof ArrayAdapter && position >= 0 && position < a.getCount()) {
            ((ArrayAdapter<Object>) a).remove(a.getItem(position));
        }
    }
}
