// Stand-in for handmark's ILoadingLayout (Android-PullToRefresh; its 2.1.1 is served only as an
// apklib): the labels of the refresh indicators, as far as the code sets them.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
