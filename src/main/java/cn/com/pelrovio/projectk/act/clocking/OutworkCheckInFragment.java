/*
 * Runs the out-of-office check-in screen: once the view exists it fetches the check-in place
 * settings from the server, then starts the application's shared location client and waits for a
 * network-based fix that fills in the coordinates and address. A tap on the avatar image asks the
 * hosting ClockingAct to take a picture, and the chosen image arrives in onImageChosen as the file
 * to upload. submit() posts the token, coordinates, address, device serial and sync flag, plus the
 * image when the place settings require a photo, and on success opens CheckInStepThree. The
 * settings in mAddress must be loaded before location() or submit() run, since both read its photo
 * flag.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.meeting.R;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both location listener and image-chooser listener; the hosting activity must be a
 * ClockingAct because initVariable casts it.
 */
public class OutworkCheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener, ImageChooserListener {
	
	@ViewInject(R.id.check_in_step_two_membername)
	private TextView mTxtMembername;
	
	@ViewInject(R.id.check_in_step_two_time)
	private TextView mTxtTime;
	
	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView mImageView;
	
	@ViewInject(R.id.check_in_step_two_address)
	private TextView mTxtAddress;
	
	@ViewInject(R.id.chk_sync)
	private CheckBox mChkSync;
	
	@ViewInject(R.id.check_in_img_location_arrow)
	private ImageView mImgLocationArrow;
	
	@ViewInject(R.id.check_in_location_progressbar)
	private View mLocationProgressBar;
	
	@ViewInject(R.id.check_in_step_one_txt_location)
	private TextView mTxtLocation;
	
	@ViewInject(R.id.check_in_step_one_location_wrapper)
	private View mLocationWrapper;
	
	@ViewInject(R.id.checkk_in_step_one_progress_wrapper)
	private View mProgressWrapper;
	
	private ClockingAct mClockingAct;
	private BaseApplication mApplication;
	private AQuery mAQuery;
	/**
	 * Path of the small thumbnail of the chosen image; mImageFile points at the same path.
	 */
	private String mImagePath;
	
	/**
	 * Image attached by submit(), and only when it has non-zero length; File.length() gives 0 for
	 * a missing file, so a missing file is skipped too.
	 */
	public File mImageFile;
	public File mImageTempFile;
	/**
	 * Place settings parsed in loadData(); it stays null until that request returns code 0.
	 */
	public Address mAddress;
	public String mLocationTime;
	private String mLastLocationTime;
	/**
	 * Address text, latitude and longitude from the last accepted fix; until a fix arrives they
	 * hold null and 0.0, and submit() sends whatever they hold.
	 */
	private String mAddressValue;
	private double mLatitude;
	private double mLongitude;
	
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private static final int INTERVAL_MIN = 10;
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	/**
	 * Directory under the external storage root, created on demand before a picture is taken.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
	private static final int REQUEST_CODE_CAMERA = 2;
	/**
	 * Set true when a network fix is accepted and reset to false by the refresh click.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		debug("OutWorkCheckInFragment onCreateView");
		View view = inflater.inflate(R.layout.check_in_outwork, container, false);
		// Binds the @ViewInject fields to the inflated layout; every view field above is null
		// until this runs.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("OutWorkCheckInFragment onViewCreated");
		// Order matters: initVariable creates mAQuery and mApplication, which loadData and the
		// location() it chains into both need.
		initVariable();
		initListener();
		loadData();
	}
	
	private void initListener() {
		mImageView.setOnClickListener(this);
	}
	
	public void submit() {
		// The dialog opened here is closed as the first step of the callback, so it is closed on
		// every response path.
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("longitude", mLongitude);
		params.put("latitude", mLatitude);
		params.put("sn", Basic_Util.getSN(getActivity()));
		params.put("address", mAddressValue);
		// Server receives 1 when the sync box is checked, otherwise 0.
		params.put("sync", mChkSync.isChecked() ? 1 : 0);
		// The photo goes up only when the place settings ask for one (flag 1); with flag 0 the
		// photo views are hidden and no image is sent.
		if (mImageFile != null && mImageFile.length() != 0 && mAddress.getOutwork_need_take_photo() == 1) {
			params.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_OUTWORK, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						Log.i(TAG, "result = " + result);
						try {
							if (status.getCode() == 200) {
								JSONObject dataObject = null;
								
								try
								{
									dataObject =  new JSONObject(result);
								}
								catch(JSONException ex)
								{
									// Falls back to parsing without the first character, so a
									// response with one stray leading character still parses; a
									// second failure throws to the outer catch.
									dataObject =  new JSONObject(result.substring(1));
									ex.printStackTrace();
								}
								
								if (dataObject != null && dataObject.getInt("code") == 0 ) {
									String data = dataObject.getString("data");
									// An empty string or "[]" in data counts as no result and
									// nothing opens; if data is not a JSON object, getJSONObject
									// throws and the outer catch shows the busy toast.
									if (data != null && !data.equals("") && !data.equals("[]")) {
										Intent intent = new Intent(getActivity(), CheckInStepThree.class);
										intent.putExtra("checkin_time", dataObject.getJSONObject("data").getString("checkin_time"));
										startActivity(intent);
									}
								}
								else
								{
									// Any non-zero code is passed as text to ShowServiceMessage,
									// which shows the message for that code.
									ShowServiceMessage.Show(getActivity(),dataObject.getString("code"));
								}
							} else {
								Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mClockingAct = (ClockingAct) getActivity();
		mApplication = (BaseApplication) getActivity().getApplication();
	}
	
	private void loadData() {
		HashMap<String, Object> params  = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params , String.class , new AjaxCallback<String>() {
			public void callback(String url, String data, com.androidquery.callback.AjaxStatus status) {
				// Hidden before the status check, so the loading view goes away on every outcome.
				mProgressWrapper.setVisibility(View.GONE);
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + data);
				try {
					if (status.getCode() == 200) {
						JSONObject jsObject = null;
						try {
							jsObject = new JSONObject(data);
						} catch (JSONException e) {
							jsObject = new JSONObject(data.substring(1));
						}
						// getString returns "0" for a numeric 0 as well, so both forms of the
						// success code match.
						if (jsObject != null && "0".equals(jsObject.getString("code"))) {
							mAddress = Address.json2Obj(jsObject.getString("data")); 
							location() ;
						}
						else
						{
							ShowServiceMessage.Show(getActivity(),jsObject.getString("code"));
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void location() {
		mTxtMembername.setText(GlobalVar.UserInfo.member_name + "");
		// When the place needs no photo, both the avatar picker and its time label are hidden.
		if ( mAddress.getOutwork_need_take_photo() == 0) {
			mImageView.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.GONE);
		}
		mLocationWrapper.setVisibility(View.VISIBLE);
		mLocationProgressBar.setVisibility(View.VISIBLE);
		// The listener is registered before start so the first fix reaches this fragment;
		// requestLocation is called only if the client actually started.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}
	
	void debug(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		debug("OutWorkCheckInFragment onDetach");
		// The client lives in the application and outlives this fragment, so the listener is
		// removed here to stop callbacks to a detached fragment.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_in_step_two_userhead:
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// Makes sure the save directory exists before the camera is launched.
				File file = new File(FILE_SAVEPATH);
				if (!file.exists())
					file.mkdirs();
				mClockingAct.takePicture2();
			} 
			else {
				Toast.makeText(getActivity(), R.string.toast_sd_unmount, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.check_in_txt_refresh:
			// Resets the location UI and restarts the client, which onReceiveLocation stops after
			// each accepted fix.
			IS_LOCATION_SUCCESS = false;
			mImgLocationArrow.setVisibility(View.GONE);
			mLocationWrapper.setVisibility(View.VISIBLE);
			mLocationProgressBar.setVisibility(View.VISIBLE);
			mTxtLocation.setText(getResources().getString(R.string.micro_new_get_location));
			mApplication.mLocationClient.start();
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.requestLocation();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i(TAG, "locType = " + location.getLocType());
			// Only network-type fixes are accepted; any other type leaves the client running and
			// the spinner visible until a network fix arrives.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				IS_LOCATION_SUCCESS = true;
				mLocationProgressBar.setVisibility(View.GONE);
				mImgLocationArrow.setVisibility(View.VISIBLE);
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText(getActivity().getString(
						R.string.current_position) + mAddressValue);
				mTxtLocation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.location_arrows), null, null, null);
				// Stops the client after the first accepted fix, so later fixes cannot overwrite
				// the submitted position.
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}
				mTxtAddress.setText(getActivity().getString(
						R.string.check_position) + mAddressValue);
				// Builds a multi-line summary of the fix, used only for the log.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				Log.i(TAG, "-->" + sb.toString());
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	public void onError(final String reason) {
		// The chooser may call back off the main thread, so the toast is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					// The small thumbnail, not the full image, becomes the upload file.
					mImagePath = image.getFileThumbnailSmall().toString();
					mImageFile = new File(mImagePath);
					Toast.makeText(getActivity(), R.string.toast_check_prompt_2, Toast.LENGTH_LONG).show();
					// The label shows the time the image was received, in the device's default
					// zone, formatted with HOUR_FORMAT.
					DateTime dateTime = DateTime.now(TimeZone.getDefault());
					mTxtTime.setText(getActivity().getString(R.string.photo_time) + dateTime.format(HOUR_FORMAT, Locale.getDefault()));
					mImageView.setImageURI(Uri.parse(mImagePath));
				} 
			}
		});
	}
}
