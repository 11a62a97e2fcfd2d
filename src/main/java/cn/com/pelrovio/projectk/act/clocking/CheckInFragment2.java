/*
 * Runs the check-in screen for a user who has check-in places: it loads the places from the
 * server, starts the application's shared location client, and on the first network fix works out
 * the distance to each place and preselects the nearest. The user can pick another place in
 * AddressListActivity, which comes back through onFragmentResult. The user can also take a photo
 * through ClockingAct.takePicture1, and the image arrives in onImageChosen. submit posts the
 * token, address text, place id, coordinates, device SN and an optional photo, then opens
 * CheckInStepThree with the returned time. mAddress is set by loadData and read by the later
 * location, selection and submit steps, so those steps need that load to have succeeded.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.schedule2.AddressListActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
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

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有签到点
 */

public class CheckInFragment2 extends Fragment implements View.OnClickListener, BDLocationListener, ImageChooserListener {

    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final boolean DEBUG = true;
    private static final String TAG = "zj";
    private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
    /**
     * Places and check-in rules from the server; null until loadData succeeds, and both click
     * handlers treat null as still loading.
     */
    public Address mAddress;
    /**
     * Photo to upload, set from the chosen image's small thumbnail in onImageChosen; submit
     * attaches it only when it has bytes and a photo is required.
     */
    public File mImageFile;
    public String mLocationTime;
    /**
     * Place whose id submit sends; set by autoSelectPlace or replaced by onFragmentResult, and
     * left null when the list is empty, which makes submit send id "0".
     */
    protected Address.Place mPlace;
    private View mRootView;
    @ViewInject(R.id.img_camera)
    private ImageView mImgCamera;

    private String mImagePath;
    @ViewInject(R.id.imageViewThumb)
    private ImageView mImgPrevious;
    @ViewInject(R.id.txt_range)
    private TextView mTxtRange;
    @ViewInject(R.id.txt_distance)
    private TextView mTxtDistance;
    @ViewInject(R.id.txt_location)
    private TextView mTxtLocation;
    @ViewInject(R.id.txt_select_address)
    private TextView mTxtAdress;
    @ViewInject(R.id.txt_membername)
    private TextView mTxtMemberName;
    @ViewInject(R.id.location_wrapper)
    private View mLocationWrapper;
    @ViewInject(R.id.progress_wrapper)
    private View mProgressWrapper;
    private AQuery mAQuery;
    private ClockingAct mClockingAct;
    private BaseApplication mApplication;
    /**
     * Filled only by the first network fix; before that, submit sends a null address and 0.0 for
     * both coordinates.
     */
    private String mAddressValue;
    private double mLatitude;
    private double mLongitude;
    /**
     * Set true on an accepted network fix; nothing in this class sets it back to false.
     */
    protected boolean IS_LOCATION_SUCCESS = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.checkin_fragment_2_layout, null);
        ViewUtils.inject(this, mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initVariable creates mAQuery and mApplication, which loadData and
        // location use, and the views must already be injected in onCreateView.
        initVariable();
        initData();
        initListener();
    }

    private void initListener() {
        mTxtAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place list comes from mAddress, so the picker does nothing until loadData
                // has succeeded.
                if (mAddress == null) return;
                Intent intent = new Intent(getActivity(), AddressListActivity.class);
                intent.putExtra("place", mAddress.getPlace_list());
                // The picker gets the whole place list as a serializable extra under "place" and
                // returns one Place under the same key, which onFragmentResult reads.
                startActivityForResult(intent, ClockingAct.REQUEST_PLACE);
            }
        });


        mImgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: places loaded, photo enabled for this check-in (0 means
                // none), external storage mounted; only when all three pass is the picture taken.
                if (mAddress == null) {
                    Toast.makeText(getActivity(), R.string.toast_wait_address_loading, Toast.LENGTH_LONG).show();
                } else if (mAddress.getNeed_take_photo() == 0) {
                    Toast.makeText(getActivity(), R.string.toast_nophoto, Toast.LENGTH_LONG).show();
                } else {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(getActivity(), R.string.toast_nosd,
                                Toast.LENGTH_LONG).show();
                    } else {
                        mClockingAct.takePicture1();
                    }
                }
            }
        });
    }

    ///  --------------------- 接受AddressListActivity数据---------------------

    public void onFragmentResult(Intent data) {
        // This replaces the place chosen by autoSelectPlace, so submit then sends this place's id.
        mPlace = (Address.Place) data.getSerializableExtra("place");
        mTxtDistance.setText(getActivity().getString(R.string.current_distance) + mPlace.getDistance() + getActivity().getString(R.string.meter));
        mTxtAdress.setText(mPlace.getAddress());
    }

    private void initVariable() {
        mAQuery = new AQuery(getActivity());
        // The cast requires the host activity to be ClockingAct, since the camera click calls
        // takePicture1 on it.
        mClockingAct = (ClockingAct) getActivity();
        mApplication = (BaseApplication) getActivity().getApplication();
    }

    private void initData() {
        loadData();
    }

    ///  ---------------------   获取签到点列表 ---------------------

    private void loadData() {
        // Requests the places with the login token; on code "0" it fills mAddress, sets the range
        // text and calls location(), which is the only place location() is started from.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A reply can arrive after the fragment is detached (a turn of the screen): then
                // getActivity() is null, and location() would put the gone fragment back on the
                // application's location client.
                if (!isAdded()) return;
                debug("url = " + url);
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e1) {
                            // Retries after dropping the first character, for a reply with one
                            // extra character before the JSON; if that also fails, the
                            // JSONException catch below only prints it.
                            jsonObject = new JSONObject(object.substring(1));
                        }

                        if ("0".equals(jsonObject.getString("code"))) {
                            mAddress = Address.json2Obj(jsonObject.getString("data"));
                            // An empty list means check-in anywhere: the range text says so, the
                            // place picker is disabled, and mPlace stays null so submit sends id
                            // "0".
                            if (mAddress.getPlace_list().size() == 0) {
                                mTxtRange.setText(R.string.any_position);
                                mTxtDistance.setText(R.string.nothing);
                                mTxtAdress.setEnabled(false);
                                mTxtAdress.setText(R.string.toast_check_prompt_1);
                            } else {
                                // For example, checkin_distance 300 shows the effective-range
                                // label, then 300, then the meter label.
                                mTxtRange.setText(getActivity().getString(R.string.effective_range) + mAddress.getCheckin_distance() + getActivity().getString(R.string.meter));
                            }
                            mTxtMemberName.setText(GlobalVar.UserInfo.member_name + "");
                            //开始定位
                            location();
                        } else {
                            // ShowServiceMessage turns a non-zero code into a message; location()
                            // is not called, so no fix will arrive.
                            ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ///  ---------------------   提交 签到请求 ---------------------

    public void submit() {
        // The dialog is stopped first thing in the callback, so every reply path closes it.
        ProgressBar_util.startProgressDialog(getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("address", mAddressValue);
        // With no place, id "0" is sent. Either way the device fix is sent, so the server can
        // check the distance to the chosen place.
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
        // The photo is attached only when the file exists with length above 0 and need_take_photo
        // is 1; mAddress is read only after that file check passes.
        if (mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1) {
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
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e1) {
                                    jsonObject = new JSONObject(object.substring(1));
                                    e1.printStackTrace();
                                }
                                // Here code is read as an int, while loadData compares the string
                                // "0".
                                if (jsonObject != null && jsonObject.getInt("code") == 0) {
                                    String checkin_time = jsonObject.getString("data");
                                    // An empty data string or "[]" means there is no record, so no
                                    // screen opens; otherwise data is read again as an object to
                                    // get its checkin_time.
                                    if (checkin_time != null
                                            && !checkin_time.equals("")
                                            && !checkin_time.equals("[]")) {
                                        Intent intent = new Intent(getActivity(), CheckInStepThree.class);
                                        intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                        startActivity(intent);
                                    }
                                } else {
                                    ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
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

    ///  ---------------------   百度定位 ---------------------
    @Override
    public void onReceiveLocation(final BDLocation location) {
        if (location != null) {
            Log.i(TAG, "locType = " + location.getLocType());
            // 161: network location result
            if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // Only network-type fixes are used; any other type leaves the progress view
                // showing and the client running until a later fix.
                IS_LOCATION_SUCCESS = true;
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mAddressValue = location.getAddrStr();
                mLocationTime = location.getTime();
                mTxtLocation.setText(mAddressValue);
                mProgressWrapper.setVisibility(View.GONE);
                // The client is stopped after the first accepted fix, so distances and the
                // preselected place are worked out once per location() call.
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.stop();
                }
                // calculateDistance must run first, because autoSelectPlace compares the distances
                // it stores on each place.
                calculateDistance();
                autoSelectPlace();
            }
        }
    }

    //计算两点距离
    private void calculateDistance() {
        // Stores on each place its distance from the current fix, as computed by AMapUtil from the
        // two latitude/longitude pairs.
        for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
            Address.Place p = mAddress.getPlace_list().get(i);
            float distance = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude, p.getLatitude(), p.getLongitude());
            p.setmDistance(distance);
            debug("address = " + p.getAddress() + " ,距离 = " + distance);
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {

    }

    @Override
    public void onClick(View v) {


    }


    //自动选择距离自己最近的签到点
    private void autoSelectPlace() {
        // Keeps the smallest distance seen. For example, distances 120, 80 and 200 keep 120, then
        // 80, so the place at 80 becomes mPlace.
        if (mAddress.getPlace_list().size() == 0) return;
        float distanceOld = 0;
        for (Address.Place place : mAddress.getPlace_list()) {
            if (distanceOld == 0) {
                distanceOld = place.getDistance();
                mPlace = place;
            } else {
                if (place.getDistance() < distanceOld) {
                    distanceOld = place.getDistance();
                    mPlace = place;
                }
            }
        }
        // When the fragment is detached, the text update is skipped but mPlace is still set for
        // submit.
        if (isAdded()) {
            mTxtDistance.setText(getActivity().getString(R.string.current_distance) + mPlace.getDistance() + getString(R.string.meter));
            mTxtAdress.setText(mPlace.getAddress());
        }
    }

    private void location() {
        mAddress.getNeed_take_photo();
        mLocationWrapper.setVisibility(View.VISIBLE);
        // The listener is registered before start so the first fix reaches onReceiveLocation;
        // onDestroy removes it again.
        mApplication.mLocationClient.registerLocationListener(this);
        mApplication.mLocationClient.start();
        // requestLocation is called only once the client reports that it has started.
        if (mApplication.mLocationClient.isStarted()) {
            mApplication.mLocationClient.requestLocation();
        }
    }

    ///  --------------------- 相机 ---------------------

    @Override
    public void onError(final String reason) {
        // Posted to the UI thread so the Toast is shown there whichever thread the chooser calls
        // back on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), reason,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    // The small thumbnail, not the full image, becomes the file that submit
                    // uploads and the preview shows.
                    mImagePath = image
                            .getFileThumbnailSmall().toString();
                    mImageFile = new File(mImagePath);
                    Toast.makeText(getActivity(),
                            R.string.toast_check_prompt_2, Toast.LENGTH_LONG).show();
                    mImgPrevious.setImageURI(Uri.parse(mImageFile.toString()));
                    mImgPrevious.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // The location client belongs to the application and outlives this fragment, so it is
        // stopped and the listener removed here.
        mApplication.mLocationClient.unRegisterLocationListener(this);
        mApplication.mLocationClient.stop();
        super.onDestroy();
    }

    void debug(String str) {
        // DEBUG is a constant true, so every debug call logs under tag "zj".
        if (DEBUG) {
            Log.i(TAG, str);
        }
    }



}
