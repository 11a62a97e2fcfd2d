/*
 * Caches a row view's child lookups in a SparseArray kept as the row's tag. Repeated get calls for
 * the same id then skip findViewById.
 */
package cn.com.pelrovio.projectk.util;

import android.util.SparseArray;
import android.view.View;

/** View-holder cache kept in the row view's tag. */
public class ViewHolderUtils {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The cast assumes the tag holds nothing but this cache; any other tag object would fail
		// here.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
