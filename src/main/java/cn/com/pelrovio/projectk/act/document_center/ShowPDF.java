/*
 * Shows a document whose URL comes in the launching intent, either only in a WebView or, when the
 * "file_read" extra is 1, as a cached copy opened in an external PDF viewer. The cached copy lives
 * under file_Location. If it is missing, the WebView's download listener fetches it with AQuery
 * into that same file and then hands it to a viewer app. If starting the viewer throws,
 * Popup_dialog lets the user cancel or open a download page, and both buttons finish the activity.
 * The field file is set in onCreate and read later by the download callback.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;

import java.io.File;

public class ShowPDF extends BaseActivity {
	/**
	 * Sent with the file URI so the system picks an app that handles PDF content.
	 */
	public static final String type = "application/pdf";
	public static final String file_Location = Environment.getExternalStorageDirectory() + "/projectK/file/";

	public static final String google_url = "https://docs.google.com/viewer";
	File file;

	private WebView webView;
	/**
	 * Only 1 selects the cache-and-viewer path; getInt gives 0 when the extra is absent, which
	 * leaves just the WebView page.
	 */
	private int file_read = 0;
	private String PDFUrl;
	private AQuery aq;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.showpdf);
		super.onCreate(savedInstanceState);
		webView = (ProgressWebView) findViewById(R.id.webview);
		aq = new AQuery(this);
		Intent intent_url = getIntent();

		if (intent_url != null) {
			PDFUrl = intent_url.getExtras().getString("url");
			file_read = intent_url.getExtras().getInt("file_read");
		}

		((TextView) findViewById(R.id.title_text)).setTextSize(16);
		setTitle(R.string.document_detail);
		
		webView.getSettings().setJavaScriptEnabled(true);
		// The page loads in every case; with file_read 1 and no cached file, the listener set
		// below receives any download the page starts.
		webView.loadUrl(PDFUrl);
		if( file_read ==1){
			// The cache file is named by MD5_Encryption of the whole URL, so only the same URL maps
			// to the same cache file.
			File path = new File(file_Location);
			if (!path.exists()) {
				// mkdirs also creates the missing parent folders.
				path.mkdirs();
			}
			file = new File(path, Basic_Util.getInstance().MD5_Encryption(PDFUrl));

			// isFile is true only when the cached copy already exists as a regular file, so a URL
			// opened before skips the network.
			if (file.isFile()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(file);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The viewer starts in its own task, and finish() then closes this screen once
					// the launch has succeeded.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, type);
					startActivity(intent);
					finish();
				} catch (Exception ex) {
					Log.getStackTraceString(ex);
					Popup_dialog();
				}
			} else {
				webView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
											long contentLength) {
						// Only http and https download URLs are fetched; any other scheme is
						// ignored and no progress dialog is shown.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
							ProgressBar_util.startProgressDialog(getActivity(), getString(R.string.loading));
							// AQuery writes the response into file, the same MD5-named path
							// checked above, so the next visit with this URL takes the cached
							// branch.
							aq.download(url, file, new AjaxCallback<File>() {
								@Override
								public void callback(String url, File object, AjaxStatus status) {
									// Success needs both HTTP status 200 and a non-null result;
									// both branches stop the progress dialog that was opened
									// before the download.
									if (status.getCode() == 200 && object != null) {
										ProgressBar_util.stopProgressDialog();
										try {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											Uri uri = Uri.fromFile(file);
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(uri, type);
											startActivity(intent);
											finish();
										} catch (Exception ex) {
											Log.getStackTraceString(ex);
											Popup_dialog();
										}
									} else { // failed download: close the dialog and say so
										ProgressBar_util.stopProgressDialog();
										Toast.makeText(ShowPDF.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				});
			}
		}
		
	}

	/**
	 * Enables JavaScript on the given WebView and loads the URL into it, the same two steps
	 * onCreate performs on its own webView.
	 */
	public void openPDF(WebView mapView, String PDFUrl) {
		try {
			mapView.getSettings().setJavaScriptEnabled(true);
			mapView.loadUrl(PDFUrl);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ShowPDF.this, "No PDF Viewer Installed",
					Toast.LENGTH_LONG).show();
			e.getMessage();
		}
	}

	/**
	 * Reached when launching the external viewer throws; every choice in the dialog ends this
	 * activity.
	 */
	private void Popup_dialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.donotopenfile));
		dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface mDialog, int which) {
				dialog.dismiss();
				ShowPDF.this.finish();
			}
		});
		// The second button opens the download page with ACTION_VIEW before finishing, so the
		// browser or another handler takes over.
		dialog.setButton2(getString(R.string.gotodownload), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface mDialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.downloads.example/downloads/pak/app/pdfreader.apk")));
				ShowPDF.this.finish();
			}
		});
		dialog.show();

	}

}
