/*
 * Shows a member's profile page and, on the signed-in user's own profile, lets the user replace
 * the avatar or the header background. onCreate picks the data source: the GlobalVar.UserInfo
 * fields when the isME extra is set, a server lookup by the UserID extra, or a serialized userBean
 * extra. Every source ends in initDatas, which fills the views. On the own profile, a tap opens a
 * chooser; gallery and camera images pass through the crop activity, the cropped bitmap is written
 * to storage and its path stored in GlobalVar.UserInfo, and then updateBgIcon uploads it and
 * setImgaes redraws it. The code_camera field decides at each step whether the avatar (0) or the
 * background (1) is being changed.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.User_Info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity serves both the own profile and another member's profile, and isME selects
 * which behaviour each handler uses.
 */
public class PersonInfoAct2 extends ActionBarActivity {

	boolean isME = false;
	User_Info userbean = null;
	String UserID = null;
	private ListItemDialog listDialog;
	/**
	 * 0 targets the avatar and 1 targets the header background. It starts at 0 and is set again by
	 * each own-profile tap in onclick.
	 */
	private int code_camera = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_info2);
		super.onCreate(savedInstanceState);
		// All later view lookups and network calls go through this AQuery instance, so it must
		// exist before initDatas or getUserInfo runs.
		aq = new AQuery(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) findViewById(R.id.main_actionbar_title);
		title.setText("账户");
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		isME = getIntent().getBooleanExtra("isME", false);
		UserID = getIntent().getStringExtra("UserID");
		// The own profile copies the global user fields into a fresh bean and draws at once. The
		// arrow is hidden because tapping the member row here changes the avatar rather than
		// opening another screen.
		if (isME) {
			aq.id(R.id.arrow).visibility(View.GONE);
			userbean = new User_Info();
			userbean.setAvatar(GlobalVar.UserInfo.avatar);
			userbean.setAccount(GlobalVar.UserInfo.account);
			userbean.setBackground_images(GlobalVar.UserInfo.backgroud);
			userbean.setBirthday(GlobalVar.UserInfo.birthday);
			userbean.setDepartment_name(GlobalVar.UserInfo.department_name);
			userbean.setDetails(GlobalVar.UserInfo.details);
			userbean.setEmail(GlobalVar.UserInfo.email);
			userbean.setExp(GlobalVar.UserInfo.exp);
			userbean.setScore(GlobalVar.UserInfo.score);
			userbean.setMember_name(GlobalVar.UserInfo.member_name);
			userbean.setMobile(GlobalVar.UserInfo.mobile);
			userbean.setPosition_name(GlobalVar.UserInfo.position_name);
			userbean.setQq(GlobalVar.UserInfo.qq);
			userbean.setSex(GlobalVar.UserInfo.sex);
			userbean.setWeibo(GlobalVar.UserInfo.weibo);
			userbean.setWeixin(GlobalVar.UserInfo.weixin);
			userbean.setNickname(GlobalVar.UserInfo.nickname);
			initDatas();
		} else {
			// A non-empty UserID starts a server fetch. In that case initDatas runs later, from
			// the request callback, once userbean has been filled.
			if (UserID != null && !UserID.equals("")) {
				aq.id(R.id.arrow).visibility(View.VISIBLE);
				getUserInfo();
			} else {
				userbean = (User_Info) getIntent().getSerializableExtra("userBean");
				aq.id(R.id.arrow).visibility(View.VISIBLE);
				initDatas();
			}
		}
	}

	/**
	 * Dispatches by view id. On the own profile the header and avatar open the image chooser, and
	 * for another member the avatar or member row opens PersonMessageAct.
	 */
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.title_imagebag:
			if (isME) {
				setPhoto();
				// This is set after the dialog is shown but before any item can be picked, so the
				// crop and upload steps read the right target.
				code_camera = 1;
			}
			break;
		case R.id.person_info_unincon:
		case R.id.member_wrapper:
			if (isME) {
				setPhoto();
				code_camera = 0;
			} else {
				// The extra keys are spelled as they stand and must match what PersonMessageAct
				// reads.
				Intent intent = new Intent(PersonInfoAct2.this, PersonMessageAct.class);
				intent.putExtra("Member_id", UserID);
				intent.putExtra("phone", userbean.getMobile());
				intent.putExtra("menber_name", userbean.getMember_name());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 绘制数据
	 */

	private void initDatas() {

		// 头像
		Bitmap bitmap = aq.getCachedImage(userbean.getAvatar());
		// A cached avatar is drawn with round set to 2. On a cache miss it is fetched with the
		// memory cache off, the file cache on and a target width of 100, and the callback falls
		// back to the default avatar when no bitmap arrives.
		if (bitmap != null) {
			ImageOptions op = new ImageOptions();
			op.round = 2;
			aq.id(R.id.person_info_unincon).image(userbean.getAvatar(), op);
		} else {

			aq.id(R.id.person_info_unincon).image(userbean.getAvatar(), false, true, 100, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (bm != null) {
						iv.setImageBitmap(bm);
					} else {
						iv.setImageResource(R.drawable.user_default_avator);
					}
				}
			});
		}

		// 背景
		String bg = userbean.getBackground_images();
		// A value starting with "/" is a local file decoded directly, and an http value is loaded
		// remotely. A value equal to GL_ADDRESS is skipped: getUserInfo turns an empty background
		// path into exactly GL_ADDRESS, because GL_ADDRESS + "" equals GL_ADDRESS. Any other value
		// leaves the header unchanged.
		if (bg != null && bg.startsWith("/")) {
			aq.id(R.id.title_imagebag).getImageView().setImageBitmap(BitmapFactory.decodeFile(bg));
		} else if (bg != null && bg.startsWith("http") && !bg.equals(HttpAddress.GL_ADDRESS)) {
			aq.id(R.id.title_imagebag).image(bg, false, true);
		}

		aq.id(R.id.txt_member_name).text(userbean.getMember_name());

		// 账号
		aq.id(R.id.person_info_account_text).text(userbean.getAccount());
		// 积分
		aq.id(R.id.integration).getTextView().setText("积分:" + userbean.getScore());
		// 等级
		aq.id(R.id.rank).getTextView().setText(getString(R.string.person_rank) + ":" + userbean.getExp());
		// 昵称
		aq.id(R.id.person_info_nick_text).getTextView().setText(userbean.getNickname());
		// 部门
		aq.id(R.id.person_info_dp_text).getTextView().setText(userbean.getDepartment_name());
		// 职位
		aq.id(R.id.person_info_post_text).getTextView().setText(userbean.getPosition_name());
		// 生日
		String string = userbean.getBirthday();
		// Strings longer than five characters lose their first five, so "1990-05-12" is shown as
		// "05-12". Shorter strings and null are passed through unchanged.
		if (string != null) {
			if (string.length() > 5) {
				string = string.substring(5);
			}
		}
		aq.id(R.id.person_info_birthday_text).text(string);
		// 性别
		if ("1".equals(userbean.getSex())) {
			aq.id(R.id.person_info_sex_text).getTextView().setText(R.string.person_woman);
		} else {
			aq.id(R.id.person_info_sex_text).getTextView().setText(R.string.person_man);
		}
		// 邮箱
		aq.id(R.id.person_info_email_text).text(userbean.getEmail());
		// 手机
		aq.id(R.id.person_info_mobile_text).text(userbean.getMobile());

		// The number is read from userbean when tapped, not when bound, so a later refetch dials
		// the new number.
		aq.id(R.id.person_info_mobile_text).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + userbean.getMobile()));
				startActivity(intent);
			}
		});
		// 固定电话
		aq.id(R.id.person_info_phone_text).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + userbean.getPhone()));
				startActivity(intent);
			}
		});
		aq.id(R.id.person_info_phone_text).getTextView().setText(userbean.getPhone());
	}

	public static final int GALLEY = 10001;
	public static final int CAMERA = 10002;
	public static final int CUTOUT = 10003;

	/**
	 * 设置头像
	 */
	private void setPhoto() {
		// There are four labels, but only positions 0 to 2 have actions; picking any other item
		// just dismisses the dialog.
		String item[] = { getString(R.string.person_dialog_item1), getString(R.string.person_dialog_item2), getString(R.string.person_dialog_item3), getString(R.string.person_dialog_item4) };

		// The dialog and its listener are built once and then reused. This works because the
		// listener reads code_camera at click time rather than capturing it.
		if (listDialog == null) {
			listDialog = new ListItemDialog(this);
			listDialog.setTitle(getString(R.string.person_dialog_item5));
			listDialog.setItems(item, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					if (postion == 0) {
						// The gallery and camera paths both need external storage, since the later
						// steps write image files under the sdcard folder.
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, GALLEY);
					} else if (postion == 1) {
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						startActivityForResult(getImageByCamera, CAMERA);
					} else if (postion == 2) {
						Intent intent = new Intent();
						intent.setClass(PersonInfoAct2.this, UerIconAct.class);
						// The chosen target is passed on, so UerIconAct receives whether an avatar
						// or a background is being picked.
						intent.putExtra("BgType", code_camera);
						startActivityForResult(intent, UserInternetIcon);
					}
					listDialog.dismiss();
				}
			});
		}
		listDialog.show();
	}

	/**
	 * This equals 1004 and is kept apart from the 10001 to 10003 request codes, so
	 * onActivityResult can tell the results apart.
	 */
	public static final int UserInternetIcon = 1000 + 4;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A gallery pick returns a content Uri, which goes straight to cropping.
		if (requestCode == GALLEY) {
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == CAMERA) {
			if (resultCode == RESULT_OK) {

				Uri uri = intent.getData();
				Bitmap b = null;
				// Some camera apps return a Uri. In that case the file path is resolved through
				// the MediaStore DATA column and then cropped.
				if (uri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);

					File file = new File(picturePath);
					startPhotoZoom(Uri.fromFile(file));
				} else {
					// Without a Uri, the camera's "data" extra bitmap is saved as pic_cake.jpg at
					// JPEG quality 90 so the crop activity has a file to open.
					Bundle extras = intent.getExtras();
					b = (Bitmap) extras.get("data");
					File filedir = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake));
					File savedFile = new File(filedir, "pic_cake.jpg");
					try {
						savedFile.createNewFile();
						FileOutputStream fout = new FileOutputStream(savedFile);
						b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
						fout.flush();
						fout.close();
						startPhotoZoom(Uri.fromFile(savedFile));
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == CUTOUT) {
			if (resultCode == RESULT_OK) {
				// Because startPhotoZoom asks for return-data, the cropped bitmap comes back
				// inside the result extras under "data".
				if (intent == null) {
					return;
				}
				Bitmap bitmap = intent.getExtras().getParcelable("data");
				File file = null;
				// The GlobalVar path is set before the file is written, so both the upload and
				// setImgaes read the new local path, which starts with "/".
				if (code_camera == 0) {
					String icon_path = "useravatar.jpg";
					GlobalVar.UserInfo.avatar = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) + icon_path;
					file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake), icon_path);
				} else {
					String bg_path = "userbg.jpg";
					GlobalVar.UserInfo.backgroud = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) + bg_path;
					file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake), bg_path);
				}
				try {
					file.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					// PNG is lossless, so the quality value of 90 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_LONG).show();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// These calls follow the try block and run whether or not the write succeeded.
				updateBgIcon();
				setImgaes();
			}
		} else if (requestCode == UserInternetIcon) {
			// Nothing is read from the returned intent; both calls work only from the current
			// GlobalVar.UserInfo values.
			if (resultCode == RESULT_OK) {
				updateBgIcon();
				setImgaes();
			}
		}
	}

	private void setImgaes() {
		// A local file path is decoded from storage. Anything else is looked up in the AQuery
		// cache, and the view is left unchanged on a miss.
		if (GlobalVar.UserInfo.avatar.startsWith("/")) {
			aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
		} else {
			Bitmap bitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (bitmap != null) {
				aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(bitmap);
			}
		}

		// A background that is not a local path is loaded through AQuery with the memory cache off
		// and the file cache on.
		if (GlobalVar.UserInfo.backgroud.startsWith("/")) {
			aq.id(R.id.title_imagebag).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.backgroud));
		} else {
			aq.id(R.id.title_imagebag).image(GlobalVar.UserInfo.backgroud, false, true);
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The background is cropped at 2:1 to 500 by 250, and the avatar at 1:1 to 100 by 100.
		if (code_camera == 1) {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 250);
		} else if (code_camera == 0) {
			intent.putExtra("aspectX", 1);// 比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);// 输出大小
			intent.putExtra("outputY", 100);
		}
		// The cropped bitmap is returned in the result intent rather than saved to a file; the
		// CUTOUT branch depends on this.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUTOUT);
	}

	AQuery aq;

	/**
	 * Posts the current avatar or background, chosen by code_camera, together with the login token
	 * and source "2".
	 */
	private void updateBgIcon() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "2");
		String url;
		if (code_camera == 0) {
			url = HttpAddress.SETTING_AVATAR;
			// Any avatar value not starting with "http" is uploaded as file data under imageData,
			// and a URL is sent as imageUrl. The background branch tests for a local path.
			if (!GlobalVar.UserInfo.avatar.startsWith("http")) {
				File file = new File(GlobalVar.UserInfo.avatar);
				// A local image is added to the request as a File object under imageData.
				params.put("imageData", file);
			} else {
				params.put("imageUrl", GlobalVar.UserInfo.avatar);
			}
		} else {
			url = HttpAddress.SETTING_BACKGROUND;
			if (GlobalVar.UserInfo.backgroud.startsWith("/")) {
				File file = new File(GlobalVar.UserInfo.backgroud);
				params.put("imageData", file);
			} else {
				params.put("imageUrl", GlobalVar.UserInfo.backgroud);
			}
		}
		// On failure the callback resets the changed view to its default drawable. The avatar's
		// image is replaced, while the background gets only a background resource, so a bitmap
		// already set on the header stays in front of it.
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				if (object_str == null) {
					Toast.makeText(PersonInfoAct2.this, R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show();
					if (code_camera == 0) {
						aq.id(R.id.person_info_unincon).getImageView().setImageResource(R.drawable.user_default_avator);
					} else {
						aq.id(R.id.title_imagebag).getImageView().setBackgroundResource(R.drawable.default_personal_bg);
					}
				} else {
					try {
						JSONObject object;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// 解析失败时去掉首字符后重试
							object = new JSONObject(object_str.substring(1));
						}
						// A code of 0 needs no further action, because setImgaes has already drawn
						// the new image. A response without "code" throws a JSONException, which
						// is only printed.
						if (object.getInt("code") != 0) {
							Toast.makeText(getApplicationContext(), R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show();
							if (code_camera == 0) {
								aq.id(R.id.person_info_unincon).getImageView().setImageResource(R.drawable.user_default_avator);
							} else {
								aq.id(R.id.title_imagebag).getImageView().setBackgroundResource(R.drawable.default_personal_bg);
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the toolbar shows only the navigation icon.
		return true;
	}

	/**
	 * Fetches the member named by UserID and, once the response arrives, fills userbean and draws
	 * it.
	 */
	private void getUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "2");
		params.put("member_id", UserID);
		aq.ajax(HttpAddress.GET_USERINFO, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object_str, AjaxStatus status) {
				// A null body is told as a connection error; the profile is not filled.
				if (object_str == null) {
					Toast.makeText(PersonInfoAct2.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("GET_USERINFO", object_str.toString());
					try {
						JSONObject object;
						try {
							object = new JSONObject(object_str);
						} catch (JSONException e) {
							// 解析失败时去掉首字符后重试
							object = new JSONObject(object_str.substring(1));
						}
						// A non-zero code leaves userbean unchanged. It is still null on this
						// path, so the check below returns without drawing.
						if (object.getInt("code") != 0) {
							Toast.makeText(PersonInfoAct2.this, R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							userbean = gson.fromJson(object.getString("data"), User_Info.class);
						}
						if (userbean == null) {
							return;
						}

						// Server paths without "http" are made absolute by prefixing GL_ADDRESS,
						// so initDatas can load them as URLs.
						if (!userbean.getAvatar().contains("http")) {
							userbean.setAvatar(HttpAddress.GL_ADDRESS + userbean.getAvatar());
						}
						if (!userbean.getBackground_images().contains("http")) {
							userbean.setBackground_images(HttpAddress.GL_ADDRESS + userbean.getBackground_images());
						}
						initDatas();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's back icon reports android.R.id.home, and it closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
