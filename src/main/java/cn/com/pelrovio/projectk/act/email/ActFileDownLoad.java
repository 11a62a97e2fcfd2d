/*
 * Downloads one file named in the launching intent and shows its progress; the download runs on a
 * background thread and posts progress to the UI thread. The byte offset reached is saved in
 * private preferences under the URL. A later run, or a resume after a pause, asks the server for a
 * byte range starting at that offset and appends to the file on disk. A large sentinel value
 * stored in place of the offset marks the download as finished, so a later launch skips the
 * network and only shows the size. Pausing is a shared flag that the read loop checks after each
 * read; any key press also sets it. Once the download is complete, tapping the icon opens the file
 * in a viewer chosen by its extension.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.meeting.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActFileDownLoad extends BaseActivity {
	private ProgressBar seekbar;
	private ImageView startOrPause;
	/**
	 * Target file in the download folder, set by downLoadDoc and later handed to the viewer by
	 * startSeeingFile.
	 */
	private File download_file;
	private AQuery aQuery;

	// 下载到的位置
	private long downedIndex;

	// 标记文件已下载完成的记录值
	private final long hasDowned = 10000000000l;

	/**
	 * Preferences file name; each key is a download URL and each value is the byte offset reached
	 * or the hasDowned sentinel.
	 */
	private final String SH_downloadCake = "fileDownloadRecode";

	private String downLoadUrl = "";
	/**
	 * Expected total bytes for the whole file, not only for the current request; it stays 0 until
	 * a response arrives.
	 */
	private long fileSize = 0;

	/**
	 * Written on the UI thread by the toggle and by onKeyDown, and read by the download thread's
	 * loop.
	 */
	private boolean isDownPause = false;// 是否手动暂停下载
	/**
	 * Gates the icon tap; it is set when a saved record shows completion or when the finally block
	 * sees every byte written.
	 */
	private boolean isDownLoaded = false;// 是否下载完成

	/**
	 * Set by setFileShow for spreadsheet, text, word, presentation and pdf suffixes; it decides
	 * whether a failed viewer launch offers an installer dialog or shows a toast.
	 */
	private boolean isDoc = false;// 判断是否是文档类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.public_filedownload);
		super.onCreate(savedInstanceState);
		// Without extras nothing is wired up and no download starts.
		if (getIntent().getExtras() != null) {

			String fileName = getIntent().getStringExtra("FileName");
			downLoadUrl = getIntent().getStringExtra("DownLoadUrl");

			// Falls back to the last URL segment, e.g. ".../files/report.pdf" gives "report.pdf".
			if (fileName == null || fileName.equals("")) {
				fileName = downLoadUrl.substring(downLoadUrl
						.lastIndexOf("/") + 1);
			}
			setTitle(fileName);

			// AQuery must exist before initWidget, because setFileShow sets the icon through it.
			aQuery = new AQuery(this);
			aQuery.id(R.id.downloaded_txt).text(fileName);
			aQuery.id(R.id.downloaded_img).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDownLoaded) {
						startSeeingFile();
					}
				}
			});
			initWidget();
			// Network I/O must stay off the UI thread, so the first download attempt runs on a
			// plain thread.
			new Thread() {
				@Override
				public void run() {
					downLoadDoc();
				}
			}.start();
		}
	}

	private void initWidget() {

		seekbar = (ProgressBar) findViewById(R.id.seekbar);
		startOrPause = (ImageView) findViewById(R.id.downloaded_start);

		startOrPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Once the record holds the completion sentinel, the toggle does nothing.
				if (downedIndex != hasDowned) {
					isDownPause = !isDownPause;
					// On pause the icon switches to "start"; the running worker sees the flag
					// after its next read, leaves the loop and saves its offset in finally.
					if (isDownPause) {
						startOrPause
								.setImageResource(R.drawable.download_start);
					} else {
						// Resuming starts a fresh worker, which waits for any earlier worker
						// to end and then reloads the offset from preferences.
						new Thread() {
							@Override
							public void run() {
								downLoadDoc();
							}
						}.start();
						startOrPause.setImageResource(R.drawable.download_pause);
					}
				}
			}
		});
		setFileShow();
	}

	/**
	 * Synchronized on the activity, so a resume thread blocks until a paused worker has saved its
	 * offset. Returns false only when the input stream is null; the completed-record path and the
	 * failure path both return true.
	 */
	private synchronized boolean downLoadDoc() {
		// The saved name always comes from the URL and not from the title extra, so the completion
		// check looks up the same file the download wrote.
		String filename = downLoadUrl.substring(
				downLoadUrl.lastIndexOf("/") + 1);
		SharedPreferences sh = getSharedPreferences(SH_downloadCake,
				Context.MODE_PRIVATE);
		// Reloaded on every run, and 0 when this URL has no record yet.
		downedIndex = sh.getLong(downLoadUrl, 0);

		FileOutputStream fos = null;
		FileInputStream fis = null;
		InputStream is = null;

		// 查询到是下载好的
		if (downedIndex == hasDowned) {
			seekbar.setProgress(100);
			download_file = new File(
					ScardFold_Util.getSdcard_path(ScardFold_Util.downFile),
					filename);

			if (download_file.exists()) {
				runOnUiThread(new Runnable() {// 设置界面外观
							public void run() {

								// Sizes above 1024 bytes are shown in whole kilobytes, e.g. 5000
								// bytes shows "4kb / 4kb".
								if (download_file.length() > 1024) {
									aQuery.id(R.id.downloaded_txt_size)
											.text(download_file.length() / 1024
													+ "kb / "
													+ download_file.length()
													/ 1024 + "kb"
													+ "   下载完成");
								} else {
									aQuery.id(R.id.downloaded_txt_size)
											.text(download_file.length()
													+ "byte / "
													+ download_file.length()
													+ "byte" + "   下载完成");
								}
								isDownLoaded = true;
								Toast.makeText(getActivity(),
										R.string.toast_actfile_download_1,
										Toast.LENGTH_SHORT).show();

							}

						});
				return true;
			} else {
				downedIndex = 0;
			}
		}

		try {
			// Encodes spaces and other characters a URL cannot hold, and keeps the URL's own
			// delimiters and existing escapes.
			String requestUrl = Uri.encode(downLoadUrl, "@#&=*+-_.,:!?()/~'%;$");
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(
					requestUrl).openConnection();
			download_file = new File(
					ScardFold_Util.getSdcard_path(ScardFold_Util.downFile),
					filename);
			// The file is created on a first run so that both streams can open it.
			if (!download_file.exists()) {
				download_file.createNewFile();
			}
			// Append mode lets resumed bytes follow the ones already on disk. This only lines up
			// because the Range request starts at the same downedIndex, or the file is restarted
			// below.
			fos = new FileOutputStream(download_file, true);
			fis = new FileInputStream(download_file);

			// 设置User-Agent
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			// 设置断点续传的请求位置
			String sProperty = "bytes=" + downedIndex + "-";
			httpConnection.setRequestProperty("RANGE", sProperty);

			is = httpConnection.getInputStream();
			// A server that ignores the range sends the whole file again: start it over.
			if (downedIndex > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				fos.close();
				fos = new FileOutputStream(download_file);
				downedIndex = 0;
			}

			// 获取文件大小
			fileSize = httpConnection.getContentLength() + downedIndex;
			
			if (is != null) {
				int readLength = 0;
				int len = 1024;
				byte[] buf = new byte[len];
				// Reads 1 KB chunks until read returns -1. A chunk read just as the pause flag is
				// set is dropped without advancing the offset, so the next Range request asks for
				// those bytes again.
				while (readLength != -1) {
					readLength = is.read(buf);

					if (isDownPause == true) {
						break;
					}
					if (readLength > 0) {
						fos.write(buf, 0, readLength);
						downedIndex += readLength;
						// Each posted runnable reads downedIndex when it runs, so the screen may
						// show a value later than this chunk.
						runOnUiThread(new Runnable() {// 设置界面外观
									public void run() {
										seekbar.setProgress((int) (downedIndex
												* 100 / fileSize));
										if (fileSize > 1024) {
											int downloaded = (int) (downedIndex / 1024);
											int total = (int) (fileSize / 1024);
											aQuery.id(R.id.downloaded_txt_size)
													.text(downloaded
															+ "kb / " + total
															+ "kb");
											// Only 100 percent passes this check: 995 of 1000
											// gives 99, and 1000 of 1000 gives 100 and the
											// completion text.
											if (downedIndex * 100 / fileSize > 99) {
												seekbar.setProgress(100);
												aQuery.id(
														R.id.downloaded_txt_size)
														.text(total
																+ "kb / "
																+ total
																+ "kb"
																+ getString(R.string.actfile_download_complete));
											}
										} else {
											int downloaded = (int) (downedIndex);
											int total = (int) (fileSize);
											aQuery.id(R.id.downloaded_txt_size)
													.text(downloaded
															+ "byte / " + total
															+ "byte");
											if (downedIndex * 100 / fileSize > 99) {
												seekbar.setProgress(100);
												aQuery.id(
														R.id.downloaded_txt_size)
														.text(total
																+ "byte / "
																+ total
																+ "byte"
																+ getString(R.string.actfile_download_complete));
											}

										}
									}
								});
					}
				}
			} else {
				return false;
			}

			SharedPreferences.Editor edt = sh.edit();
			// A full file stores the sentinel; a partial one stores the offset so that a resume
			// can continue from it.
			if (downedIndex >= fileSize) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(),
								R.string.toast_actfile_download_1,
								Toast.LENGTH_SHORT).show();

					}
				});
				edt.putLong(downLoadUrl, hasDowned);
			} else {
				edt.putLong(downLoadUrl, downedIndex);
			}
			edt.commit();
		} catch (Exception e) {
			e.printStackTrace();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(),
							R.string.toast_actfile_download_2,
							Toast.LENGTH_SHORT).show();

				}
			});

			// After a failure the screen closes, but finally still records how far the download
			// got.
			finish();
		} finally {
			// Runs on every path, including the early return and failures. The fileSize != 0 test
			// keeps a failure before any response from being recorded as complete. On the early
			// return for a completed record fileSize is still 0, so the else branch stores
			// downedIndex, which is the sentinel itself.
			SharedPreferences.Editor edt = sh.edit();
			if (downedIndex >= fileSize && fileSize != 0) {
				isDownLoaded = true;
				edt.putLong(downLoadUrl, hasDowned);
			} else {
				edt.putLong(downLoadUrl, downedIndex);
			}
			edt.commit();
			// Close errors are only printed, so they never undo the record already committed.
			try {
				fos.close();
				if (is != null) {
					is.close();
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void setFileShow() {
		// Suffix matching is case-sensitive, so "REPORT.PDF" gets the generic icon; only the first
		// branch that matches applies.
		if (downLoadUrl.endsWith("xlsx") || downLoadUrl.endsWith("xls")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_excel);
			isDoc = true;
		} else if (downLoadUrl.endsWith("txt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("docx") || downLoadUrl.endsWith("doc")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_word);
			isDoc = true;
		} else if (downLoadUrl.endsWith("txt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("pptx") || downLoadUrl.endsWith("ppt")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_ppt);
			isDoc = true;
		} else if (downLoadUrl.endsWith("pdf")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pdf);
			isDoc = true;
		} else if (downLoadUrl.endsWith("jpg") || downLoadUrl.endsWith("jpeg")
				|| downLoadUrl.endsWith("png") || downLoadUrl.endsWith("bmp")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pic);
		} else if (downLoadUrl.endsWith("wav") || downLoadUrl.endsWith("mp3")
				|| downLoadUrl.endsWith("wma") || downLoadUrl.endsWith("amr")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_audio);
		} else if (downLoadUrl.endsWith("avi") || downLoadUrl.endsWith("3gp")
				|| downLoadUrl.endsWith("mp4") || downLoadUrl.endsWith("mpg")
				|| downLoadUrl.endsWith("mpeg") || downLoadUrl.endsWith("rm")
				|| downLoadUrl.endsWith("rmvb") || downLoadUrl.endsWith("wmv")
				|| downLoadUrl.endsWith("dat") || downLoadUrl.endsWith("ts")
				|| downLoadUrl.endsWith("asx")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_vedio);
		} else if (downLoadUrl.endsWith("rar") || downLoadUrl.endsWith("zip")) {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_rar);
		} else {
			aQuery.id(R.id.downloaded_img).image(R.drawable.icon_file);
		}
	}

	private void startSeeingFile() {

		// The MIME type comes from the URL suffix; an unmatched suffix leaves the intent with no
		// data or type.
		Intent intent = new Intent("android.intent.action.VIEW");
		if (downLoadUrl.endsWith("txt")) {
			intent.setDataAndType(Uri.fromFile(download_file), "text/plain");
		} else if (downLoadUrl.endsWith("doc")) {
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/msword");
		} else if (downLoadUrl.endsWith("docx")) {
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else if (downLoadUrl.endsWith("pptx")) {// ppt
			intent.setDataAndType(
					Uri.fromFile(download_file),
					"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		} else if (downLoadUrl.endsWith("ppt")) {// ppt
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/vnd.ms-powerpoint");
		} else if (downLoadUrl.endsWith("xls")) {// excel
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/vnd.ms-excel");
		} else if (downLoadUrl.endsWith("xlsx")) {// excel
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		} else if (downLoadUrl.endsWith("pdf")) {// pdf
			intent.setDataAndType(Uri.fromFile(download_file),
					"application/pdf");
		} else if (downLoadUrl.endsWith("jpg") || downLoadUrl.endsWith("jpeg")
				|| downLoadUrl.endsWith("png") || downLoadUrl.endsWith("bmp")) {// 图片
			intent.setDataAndType(Uri.fromFile(download_file), "image/*");
		} else if (downLoadUrl.endsWith("wav") || downLoadUrl.endsWith("mp3")
				|| downLoadUrl.endsWith("wma") || downLoadUrl.endsWith("amr")) {// 声音
			intent.setDataAndType(Uri.fromFile(download_file), "audio/*");
		} else if (downLoadUrl.endsWith("avi") || downLoadUrl.endsWith("3gp")
				|| downLoadUrl.endsWith("mp4") || downLoadUrl.endsWith("mpg")
				|| downLoadUrl.endsWith("mpeg") || downLoadUrl.endsWith("rm")
				|| downLoadUrl.endsWith("rmvb") || downLoadUrl.endsWith("wmv")
				|| downLoadUrl.endsWith("dat") || downLoadUrl.endsWith("ts")
				|| downLoadUrl.endsWith("asx")) {// 视频
			intent.setDataAndType(Uri.fromFile(download_file), "video/*");
		} else if (downLoadUrl.endsWith("rar") || downLoadUrl.endsWith("zip")) {
			intent.setDataAndType(Uri.fromFile(download_file), "application/*");
		}

		// If no app can handle the intent, document types get a dialog offering an installer, and
		// all other types get a toast.
		try {
			startActivity(intent);
		} catch (Exception e) {
			if (isDoc) {
				M_Dialog d = new M_Dialog(getActivity());
				d.setTitle(getString(R.string.prompt));
				d.setMessage(R.string.dialog_actfiledownload_title1);
				d.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						// The OK button opens the installer link in whatever app handles web URLs.
						Uri uri = Uri
								.parse("http://www.vendor.example/downloads/pak/soft/wps.apk");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
				d.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
					}
				});
				d.show();
			} else {
				Toast.makeText(getActivity(),
						R.string.toast_actfile_download_3, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, back included, sets the pause flag, so the worker leaves its loop after its
		// next read and stores its offset.
		isDownPause = true;
		return super.onKeyDown(keyCode, event);
	}



}
