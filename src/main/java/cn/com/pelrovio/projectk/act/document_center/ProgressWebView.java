/*
 * A WebView that adds a horizontal ProgressBar as its own child, full width and 8 px high at the
 * top-left corner. The bar is driven from the WebChromeClient's progress callback and hidden once
 * progress reaches 100. Setting a different WebChromeClient on this view replaces this one, and
 * the bar then stops updating.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** A WebView with a thin progress bar along its top, driven by the page load progress. */
public class ProgressWebView extends WebView {
    private final ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams take width, height, x and y.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
        addView(progressbar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // Any value below 100 shows the bar again, so the next page load brings it back.
                progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
