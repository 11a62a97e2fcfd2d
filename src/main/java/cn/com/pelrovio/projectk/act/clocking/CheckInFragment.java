/*
 * Runs a check-in screen. After the view is built, it fetches the user's check-in places and lists
 * them, then starts the application-wide location client. Each network-type fix updates the shown
 * address and the distance to every place. The user picks a place and, when the server asks for
 * one, takes a photo that is resized, rotated for display and stamped with a time. submit, called
 * from outside this class, posts the chosen place, the latest coordinates, the "sn" value and an
 * optional photo, then opens CheckInStepThree on success. mAddress, mPlace, mLatitude/mLongitude
 * and mImageFile are state shared by the load callback, the location listener, the camera result
 * and submit.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the photo view and the refresh text, and receives fixes from the location
 * client registered in location().
 */
public class CheckInFragment extends Fragment implements View.OnClickListener,
		BDLocationListener {
	/**
	 * Set true when a network fix is accepted and reset to false by the refresh click; protected,
	 * so code outside this class can tell whether the latest request produced a fix.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;
	@ViewInject(R.id.check_in_location_progressbar)
	private View mLocationProgressBar;
	@ViewInject(R.id.check_in_txt_refresh)
	private TextView mTxtRefreshLoc;
	// 拍照请求码
	private static final int REQUEST_CODE_CAMERA = 2;
	// 图片存放路径
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";
	private static final String TAG = "zj";
	/**
	 * date4j pattern used for the photo time text in onActivityResult.
	 */
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	public String mLocationTime;// 时间
	/**
	 * Assigned as soon as the camera is launched, before any photo exists, so it can name a file
	 * that was never written.
	 */
	public File mImageFile;
	/**
	 * Null until loadData's callback parses a successful response.
	 */
	public Address mAddress;

	private String mImagePath;
	private AQuery mAQuery;
	private BaseApplication mApplication;
	private double mLatitude, mLongitude;// 当前经纬度
	private String mLastLocationTime;// 上一次定位时间

	private static final int INTERVAL_MIN = 10;
	private String mAddressValue;
	private CheckInStepOneListAdapter mAdapter;
	/**
	 * The list item the user picked, or null; submit sends its id, and onReceiveLocation refreshes
	 * its distance text.
	 */
	protected Address.Place mPlace;
	private static final boolean DEBUG = true;
	// --------------ui变量----------------
	@ViewInject(R.id.check_in_step_listview)
	private ListView mListView;
	@ViewInject(R.id.check_in_step_one_txt_location)
	private TextView mTxtLocation;// 当前位置
	@ViewInject(R.id.check_in_step_one_location_wrapper)
	private View mLocationWrapper;
	@ViewInject(R.id.checkk_in_step_one_progress_wrapper)
	private View mProgressWrapper;
	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView mImageView;// 头像
	@ViewInject(R.id.check_in_step_two_membername)
	private TextView mTxtMembername;// 名字
	@ViewInject(R.id.check_in_step_two_time)
	private TextView mTxtTime;// 拍照时间

	@ViewInject(R.id.check_in_step_two_address)
	private TextView mTxtAddress;// 地址
	@ViewInject(R.id.check_in_range)
	private TextView mTxtRange;// 有效范围
	@ViewInject(R.id.check_in_img_location_arrow)
	private ImageView mImgLocationArrow;
	@ViewInject(R.id.check_in_current_distance)
	private TextView mTxtDistance; // 当前距离;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.check_in_step_one, container,
				false);
		// Must run here, because initListener and loadData's callback use the injected views.
		ViewUtils.inject(this, view);
		debug("CheckInFragment onCreateView");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("CheckInFragment onViewCreated");
		// Order matters: initVariable creates mAQuery and mApplication, which loadData and
		// location() use.
		initVariable();
		initData();
		initListener();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every item first keeps exactly one place selected.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					mAdapter.getItem(i).setSelected(false);
				}
				mPlace = mAdapter.getItem(position);
				mPlace.setSelected(true);
				mAdapter.notifyDataSetChanged();
				// A zero distance leaves the distance text unchanged; onReceiveLocation later
				// writes it for whatever mPlace is current at that time.
				if (mPlace.getDistance() != 0) {
					mTxtDistance.setText(getActivity().getString(
							R.string.current_distance)
							+ mPlace.getDistance());
					// With a check-in distance of 300, a place at 350.2 turns the text red, while
					// one at 120 stays black.
					if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
						mTxtDistance.setTextColor(getActivity()
								.getResources().getColor(R.color.red));
					} else {
						mTxtDistance
								.setTextColor(getActivity()
										.getResources()
										.getColor(
												R.color.clocking_font_color_black));
					}
				}
			}
		});
		mImageView.setOnClickListener(this);
		mTxtRefreshLoc.setOnClickListener(this);
	}

	private void initData() {
		loadData();
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Hidden whatever the outcome, including non-200 statuses.
						mProgressWrapper.setVisibility(View.GONE);
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);

						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(object
											.substring(1));
								}
								if (jsonObject != null) {
									// The code is compared as a string here, while submit reads it
									// with getInt.
									if ("0".equals(jsonObject.getString("code"))) {
										mAddress = Address.json2Obj(jsonObject
												.getString("data"));
										mAdapter = new CheckInStepOneListAdapter(
												getActivity(), mAddress
														.getPlace_list());
										mListView.setAdapter(mAdapter);
										ListViewUtility
												.setListviewHeightBasedOnChildren(mListView);
										// An empty list hides the range text, but location still
										// starts, and submit then sends place id "0".
										if(mAddress.getPlace_list().size() == 0){
											mTxtRange.setVisibility(View.GONE);
										}
										// Location starts only after a successful load, so
										// mAddress is set when fixes arrive and calculateDistance
										// walks its list.
										location();
									} else {
										ShowServiceMessage
												.Show(getActivity(),
														jsonObject
																.getString("code"));
									}
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void submit() {
		// The dialog is closed as the first step of the response callback.
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// With no selected place, id "0" is sent; either way the device's latest fix goes with it,
		// so the server can check the distance to the chosen place.
		if (mPlace == null) {
			params.put("checkin_place_id", "0");
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		} else {
			params.put("checkin_place_id", mPlace.getCheckin_place_id());
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		}
		params.put("sn", Basic_Util.getSN(getActivity()));
		// A missing file has length 0, so a cancelled camera shot sends no image. Without a loaded
		// place list (mAddress null) no photo is sent.
		if (null != mImageFile && mImageFile.length() != 0 && null != mAddress
				&& mAddress.getNeed_take_photo() == 1) {
			// AQuery sends a File value as a multipart upload.
			params.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						Log.i(TAG, "result = " + object);
						Log.i(TAG, "code = " + status.getCode());
						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(object
											.substring(1));
									e.printStackTrace();
								}
								if (jsonObject != null) {
									// A code that is not numeric throws JSONException, which the
									// handler below turns into the busy toast.
									if (jsonObject.getInt("code") == 0) {
										String checkin_time = jsonObject
												.getString("data");
										// When data is empty or "[]", nothing happens and no
										// message is shown. Otherwise data must be an object with
										// checkin_time, or getJSONObject throws and the busy toast
										// appears.
										if (null != checkin_time
												&& !checkin_time.equals("")
												&& !checkin_time.equals("[]")) {
											Intent intent = new Intent(
													getActivity(),
													CheckInStepThree.class);
											intent.putExtra(
													"checkin_time",
													jsonObject
															.getJSONObject(
																	"data")
															.getString(
																	"checkin_time"));
											startActivity(intent);
										}
									} else {
										ShowServiceMessage
												.Show(getActivity(),
														jsonObject
																.getString("code"));
									}
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void location() {

		mTxtMembername.setText(GlobalVar.UserInfo.member_name + "");
		mTxtRange.setText(getActivity().getString(R.string.effective_range)
				+ mAddress.getCheckin_distance()
				+ getActivity().getString(R.string.meter));
		// A value of 0 hides the photo view, so the camera can't be launched; submit also attaches
		// a file only when the flag is 1.
		if (mAddress.getNeed_take_photo() == 0) {// 不拍照
			mImageView.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.GONE);
		}
		mLocationWrapper.setVisibility(View.VISIBLE);
		mLocationProgressBar.setVisibility(View.VISIBLE);
		// 开启定位
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		// requestLocation is issued only once start has taken effect.
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}

	void debug(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	@Override
	public void onDestroy() {
		// Unregisters so the shared client no longer calls back into this destroyed fragment; the
		// client itself is not stopped here.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
		super.onDestroy();
		debug("CheckInFragment onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		debug("CheckInFragment onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		debug("CheckInFragment onResume");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		debug("CheckInFragment onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		debug("CheckInFragment onDetach");
	}

	@Override
	public void onStart() {
		super.onStart();
		debug("CheckInFragment onStart");
	}

	private void calculateDistance() {
		// Stores each place's distance from the current fix; onItemClick and onReceiveLocation
		// read it through getDistance.
		for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
			Address.Place place = mAddress.getPlace_list().get(i);
			float distance = AMapUtil.computeDistanceAndBearing(mLatitude,
					mLongitude, place.getLatitude(), place.getLongitude());
			place.setmDistance(distance);
			debug("address = " + place.getAddress() + " ,"
					+ getActivity().getString(R.string.distance) + " = "
					+ distance);
		}
	}

	@SuppressWarnings("unused")
	private int double2Int(double x) {
		return Integer.valueOf((String.valueOf(x).replace(".", "")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_in_step_two_userhead:
			// The photo directory is created only when external storage is mounted; otherwise a
			// toast is shown and no camera is launched.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File saveDir = new File(FILE_SAVEPATH);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				startActionCamer();
			} else {
				Toast.makeText(getActivity(), R.string.toast_sd_unmount,
						Toast.LENGTH_LONG).show();// 文件存储卡没挂载
			}
			break;
		case R.id.check_in_txt_refresh:
			// Restarts the client that onReceiveLocation stopped after the last fix, showing the
			// progress state until a new fix arrives.
			IS_LOCATION_SUCCESS = false;
			mImgLocationArrow.setVisibility(View.GONE);
			mLocationWrapper.setVisibility(View.VISIBLE);
			mLocationProgressBar.setVisibility(View.VISIBLE);
			mTxtLocation.setText(getResources().getString(
					R.string.micro_new_get_location));
			mApplication.mLocationClient.start();
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.requestLocation();
			}
			break;
		}
	}

	/**
	 * 开启相机,拍照
	 */
	private void startActionCamer() {
		// 判断文件夹是否存在
		File file = new File(FILE_SAVEPATH);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		// 打开相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据系统时间创建图像文件
		String timpStamp = DateTools.getFormatDateTime(new Date(),
				"yyyyMMddHHmmss");
		// The name uses a timestamp to the second, so two shots in the same second share a path
		// and the later one replaces the earlier.
		String fileName = "check_int_" + timpStamp + ".jpg";
		mImagePath = FILE_SAVEPATH + fileName;
		mImageFile = new File(mImagePath);
		// With EXTRA_OUTPUT, the camera writes the full image to this file, so onActivityResult
		// reads the file and ignores the returned intent data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			debug("locType = " + location.getLocType());
			// Only network-type fixes are accepted; any other type leaves the progress bar visible
			// and the client running, waiting for another callback.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				IS_LOCATION_SUCCESS = true;
				mTxtRefreshLoc.setVisibility(View.VISIBLE);
				// 取消进度条
				mLocationProgressBar.setVisibility(View.GONE);
				mImgLocationArrow.setVisibility(View.VISIBLE);
				// These coordinates feed calculateDistance below and are sent by submit, so they
				// must be set before either runs.
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText(getActivity().getString(
						R.string.current_position)
						+ mAddressValue);
				mTxtLocation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
						R.drawable.location_arrows), null, null, null);
				debug("地址1 ---------> " + mAddressValue + " 时间");
				// The client is stopped after one accepted fix; the refresh click starts it again.
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}
				calculateDistance();
				mTxtAddress.setText(getActivity().getString(
						R.string.check_position)
						+ mAddressValue);
				// Keeps the selected place's distance text current after the fix, with the same
				// red-or-black rule as onItemClick.
				if (mPlace != null) {
					mTxtDistance.setText(getActivity().getString(
							R.string.current_distance)
							+ mPlace.getDistance());
					if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
						mTxtDistance.setTextColor(getActivity()
								.getResources().getColor(R.color.red));
					} else {
						mTxtDistance
								.setTextColor(getActivity()
										.getResources()
										.getColor(
												R.color.clocking_font_color_black));
					}
				}
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "CheckInFragment onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera gives a result other than RESULT_OK, so the view and mImageFile's
		// contents stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:// 拍照成功
				if (mImageFile != null && mImageFile.exists()) {
					mImagePath = mImageFile.getPath();
					// The rotation is read first because the next call is given the same path as
					// source and destination.
					int degree = ImageUtils.readPictureDegree(mImagePath);
					try {
						// The processed output overwrites the original file, so submit uploads
						// this version, not the full camera image.
						ImageUtils
								.createImageThumbnail(
										getActivity(),
										mImagePath,
										mImagePath,
										Basic_Util
												.getScreenWidth(getActivity()) / 2,
										80);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The bitmap is rotated only for display; the file on disk is not rotated
					// here.
					Bitmap cbitmap = BitmapFactory.decodeFile(mImagePath);
					Bitmap newbitmap = ImageUtils.rotaingImageView(degree,
							cbitmap);
					mImageView.setImageBitmap(newbitmap);
					// The shown time is when the camera result arrives, not a time read from the
					// image.
					DateTime dateTime = DateTime.now(TimeZone.getDefault());
					mTxtTime.setText(getActivity().getString(
							R.string.photo_time)
							+ dateTime.format(HOUR_FORMAT, Locale.getDefault()));
				}
				break;
			}
		}
	}

}
