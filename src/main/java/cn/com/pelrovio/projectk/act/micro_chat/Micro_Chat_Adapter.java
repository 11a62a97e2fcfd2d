/*
 * Binds micro-chat posts to list rows and handles each row's taps. getView fills author, time,
 * source, counters, address, rich-text content, an optional parent post, images (one picture or a
 * three-column grid) and a media strip. Praise and favorite taps send a request, flip the flag and
 * count on the bean, then call notifyDataSetChanged so every row re-renders from the list. All
 * rows share one MediaPlayer and currentPlayPath: loadMedia reads them to pick the audio icon,
 * playMedia and setMediaDataSourse replace or toggle them, and releaseMediaPlayer stops, frees and
 * nulls the player so the next audio tap builds a new one.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.selnetor.meeting.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_Chat_Adapter extends BaseAdapter{
	
	
	/**
	 * Full URL of the audio last passed to playMedia, with the server prefix added. Rows test it
	 * with contains() against the bean's raw media path, so a relative path still matches its
	 * prefixed form.
	 */
	String currentPlayPath = "";
	Context context;
	List<Micro_Chat_bean> listDatas;
	AQuery mAq;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the row count and the beans
	 * mutated by the praise and favorite callbacks are read live.
	 */
	public Micro_Chat_Adapter(Context context , List<Micro_Chat_bean> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
		mAq = new AQuery(context);
	}
	 

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.micro_chat_list_item, null);
		
		final AQuery aq = new AQuery(convertView);
		
		Micro_Chat_bean bean =  listDatas.get(position);
		
		aq.id(R.id.userName).text(bean.getMember_name());
		
		aq.id(R.id.time).text(bean.getCreate_date());
		
		aq.id(R.id.from).text(bean.getSource());
		
		aq.id(R.id.forwarded_num).text(bean.getTransnum() + "");
		
		aq.id(R.id.discuss_num).text( bean.getMreply() + "");
		
		aq.id(R.id.priase_num).text(  bean.getMdig() + "");
		
		aq.id(R.id.save_num).text(  bean.getMfav() + "");
		
		if(bean.getAddress() == null || bean.getAddress()  .equals("") )
			aq.id(R.id.micro_chat_address).visibility(View.GONE);
		else
		{
			aq.id(R.id.micro_chat_address).visibility(View.VISIBLE);
			aq.id(R.id.micro_chat_address).text(bean.getAddress());
		}
		
		
		if(bean.getIsFaved()== 1)
			aq.id(R.id.save_num_img).image(R.drawable.icon_shouchang_press);
		else
			aq.id(R.id.save_num_img).image(R.drawable.icon_shouchang);

		if(bean.getIsDiged() == 1)
			aq.id(R.id.priase_num_img).image(R.drawable.icon_zan_press);
		else
			aq.id(R.id.priase_num_img).image(R.drawable.icon_zan);
		
		
		MyTextViewEx content =  (MyTextViewEx) aq.id(R.id.content).getView();
		
		
		// Turns the bare KK markers into a well-formed tag for Html.fromHtml and CustomTagHandler.
		// For example, "<KKabcKK>" becomes "<KKabc</KK>" after this line and "<KK>abc</KK>" after
		// the next. The span-free text then goes to insertGif.
		String repStr = bean.getContent().replace("KK>","</KK>");
		Spanned sp = Html.fromHtml(repStr.replace("<KK", "<KK>"),
				null, new CustomTagHandler());
		content.insertGif(sp.toString());
		
		
		// 这里调用超链接解析方法,将原Content追加超链再传过来,没有超链的原Content则不做处理.
		
		SpannableString spann = RichtextParse.formatContentNoClick(content.getText(),  context);
		content.setText(spann);
		String pasedContent = "";
		content.setMovementMethod(LinkMovementMethod.getInstance()); // 点击跳转网页的效果代码
 		
		Micro_Chat_bean bean_parent =  bean.getParent();
		if(bean_parent != null && bean_parent.getContent() != null && !"".equals(bean_parent.getContent()))
		{
			// pasedContent stays empty unless the post has a parent. Only forwards of a forwarded
			// post therefore pass the current text to MicroChatUtil.startForward.
			pasedContent = content.getText().toString();
			
			MyTextViewEx content_parent =  (MyTextViewEx)aq.id(R.id.content_parent).getView();
			
			aq.id(R.id.linear).visibility(View.VISIBLE);
			
			// 这里还应该调用超链接解析方法,将原Content追加超链再传过来,没有超链的原Content则不做处理.
			
			String repStr_parent = bean_parent.getContent().replace("KK>","</KK>");
			Spanned sp_parent = Html.fromHtml(repStr_parent.replace("<KK", "<KK>"),
					null, new CustomTagHandler());
			content_parent.setClickable(true);
			content_parent.insertGif(sp_parent.toString());
			
			
			SpannableString spann_ = RichtextParse.formatContentNoClick(content_parent.getText(),  context);
			content_parent.setText(spann_);
			
			content_parent.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Both parent image views are hidden first, so a parent without images, or one whose
			// image JSON fails to parse, shows neither.
			aq.id(R.id.image_parent).gone().id(R.id.gridview_imgs_parent).gone();
			if(bean_parent.getImages() != null && !bean_parent.getImages().equals(""))
			{
				initImages(aq.id(R.id.image_parent).getImageView(), aq.id(R.id.gridview_imgs_parent).getGridView(), bean_parent.getImages(), aq);
			}
			
			loadMedia(bean_parent, aq.id(R.id.micro_media_p_lay).getView());
			
		}
		else
			aq.id(R.id.linear).visibility(View.GONE);
		
		loadMedia( bean,  aq.id(R.id.micro_media_lay).getView());

		
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
		
		// Avatars with "http" anywhere in the path are used as given. All others get the server
		// prefix. On a failed load the fallback avatar is shown.
		if(bean.getAvatar().contains("http"))
		{
			aq.id(R.id.userIcon).image(bean.getAvatar(), options);
		}
		else
		{
			aq.id(R.id.userIcon).image(HttpAddress.GL_ADDRESS  + bean.getAvatar(), options);
		}
		
		
		aq.id(R.id.userIcon).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context , PersonInfoAct2.class); 
				
				// Compares as strings, so the numeric member id is turned into text. The user's
				// own avatar opens the profile with isME, and any other avatar passes that
				// member's id.
				if((listDatas.get(position).getMember_id() + "").equals(GlobalVar.UserInfo.member_id))
					intent.putExtra("isME", true);
				else 
					intent.putExtra("UserID", listDatas.get(position).getMember_id() + "");
				
		    	context.startActivity(intent);
				
			}
		});
		
		aq.id(R.id.image).gone().id(R.id.gridview_imgs).gone();
		if(bean.getImages() != null && !bean.getImages().equals(""))
		{
			initImages(aq.id(R.id.image).getImageView(), aq.id(R.id.gridview_imgs).getGridView(), bean.getImages(), aq);
		}
		
		
		final String str = pasedContent;
		
		aq.id(R.id.frowarded_layout).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MicroChatUtil.startForward(context, listDatas.get(position), str);
				
			}
		});
		
		aq.id(R.id.discuss_layout).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Micro_Chat_bean bean = listDatas.get(position);
				Intent intent = new Intent();
				intent.setClass(context, Micro_chat_detail.class);
				intent.putExtra("microChatBean", bean);
				intent.putExtra("isEntercomment", true);
				context.startActivity(intent);
			}
		});
		
		
		aq.id(R.id.priase_layout).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "";
				
				// The endpoint is chosen from the flag at tap time. The callback flips the flag
				// only when the server returns code 0.
				if(listDatas.get(position).getIsDiged() == 1)
					url = HttpAddress.MICRO_CHAT_PRAISE_CANCEL;
				else
					url = HttpAddress.MICRO_CHAT_PRAISE;

				AQuery aq = new AQuery(context);
				
				Map<String , Object>  params = new HashMap<String , Object>();
				
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("source", "3");
				params.put("version", "21");

				params.put("ichat_id",  listDatas.get(position).getIchat_id());
				
				aq.ajax(url, params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						
						Log.i("======MICRO_CHAT_PRAISE========" , String.valueOf(result));
						
						try {
							
							if(result != null)
							{
								JSONObject object = null;
								
								try {
									// If the body is not valid JSON, the first character is
									// dropped and parsing is tried once more. A second failure
									// throws JSONException, which the outer catch logs, leaving
									// the bean unchanged.
									object = new JSONObject(result);
								} catch (Exception e) {
									object = new JSONObject(result.substring(1));
								}
								
								
								// A non-zero code is passed to ShowServiceMessage as text to show
								// the matching message. The bean is left as it was.
								if(object.getInt("code") != 0)
								{
									ShowServiceMessage.Show(context, object.getInt("code") + "");
								}
								else
								{
									Micro_Chat_bean bean = listDatas.get(position);
									if(bean.getIsDiged() == 1)
 									{
										bean.setIsDiged(0);
										// Keeps mdig in step with isDiged: un-praising subtracts
										// one and praising adds one. notifyDataSetChanged then
										// redraws the icon and number from the bean.
										bean.setMdig(bean.getMdig() - 1);
									}
									else
									{
										bean.setIsDiged(1);
										bean.setMdig(bean.getMdig() + 1);
	 								}
									
									notifyDataSetChanged();
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
	 					
						
					}
				});
				
			}
		});
		
 		
		
		aq.id(R.id.save_layout).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "";
				
				if(listDatas.get(position).getIsFaved() == 1)
					url = HttpAddress.MICRO_CHAT_FAVORITES_CANCEL;
				else 
					url = HttpAddress.MICRO_CHAT_FAVORITES;

				Map<String , Object>  params = new HashMap<String , Object>();
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("version", "21");
				params.put("ichat_id",  listDatas.get(position).getIchat_id());
				params.put("source", "3");
				
				
				
				AQuery aq = new AQuery(context);
				aq.ajax(url, params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						
						Log.i("======MICRO_CHAT_FAVORITES========   " + url, String.valueOf(result));
						
						JSONObject object = null;
						
						try {
							if(result != null)
							{
								try {
									object = new JSONObject(result);
								} catch (Exception e) {
									object = new JSONObject(result.substring(1));
								}
								
								if(object.getInt("code") != 0)
								{
									ShowServiceMessage.Show(context, object.getInt("code") + "");
								}
								else
								{
									Micro_Chat_bean bean = listDatas.get(position);
									// Same toggle as praise, applied to isFaved and mfav.
									if(bean.getIsFaved() == 1)
									{
										bean.setMfav(bean.getMfav() - 1);  
										bean.setIsFaved(0);
									}
									else
									{
										bean.setMfav(bean.getMfav() + 1);
										bean.setIsFaved(1);
									}
									
									notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
			}
		});
		
		
		// Expand type 1 shows the vote layout and reuses the link-formatted content of this post.
		if(bean.getExpand_type() == 1)
		{
			aq.id(R.id.layout_toupiao).getView().setVisibility(View.VISIBLE);
			
			aq.id(R.id.toupiao_content).text(spann);
		}
		else
		{
			aq.id(R.id.layout_toupiao).getView().setVisibility(View.GONE);
 		}
		

		return  convertView;
	}
	
	
	/**
	 * Media type 0 hides the strip. Otherwise the caption is cut from the post content, and the
	 * icon reflects type 2 (audio) or type 1 (video). Any other non-zero type keeps whatever icon
	 * the recycled view had.
	 */
	private void  loadMedia(Micro_Chat_bean bean , View mainView)
	{
		

		if( bean.getMedia_type() != 0)
		{
			mainView.setVisibility(View.VISIBLE);
			
			final int mediaType = bean.getMedia_type();
			
			final ImageView imgV = (ImageView) mainView.findViewById(R.id.micro_media_img);
			TextView txtV = (TextView) mainView.findViewById(R.id.micro_media_txt);
			
			txtV.setText(parseFases(bean.getContent()));
			
			if(bean.getMedia_type() == 2)  // 音频
			{
				
				// An audio row shows the pause icon only when the shared player exists,
				// currentPlayPath contains this row's media and the player is playing. Every other
				// case shows the play icon.
				if(mMediaPlayer != null)
				{
					// 是否正在加载当前音频的路径  还是新的音频路径
					if(currentPlayPath.contains(bean.getMedia()) )
					{
						// 当前播放这和获得的播放路径一致
						// 判断当前状态是否正在播放
						if(  mMediaPlayer.isPlaying() )
							imgV.setImageResource(R.drawable.icon_audio_pause); // 暂停图标
						else
							imgV.setImageResource(R.drawable.icon_audio_play);  // 播放图标
					}
					else
					{
						// 正在播放的和传过来的不一致
						imgV.setImageResource(R.drawable.icon_audio_play);  // 播放图标
					}
				}
				else
				{
					imgV.setImageResource(R.drawable.icon_audio_play);  // 播放图标
				}
				
				
			}
			else if( bean.getMedia_type() == 1) // 视频
			{
				imgV.setImageResource(R.drawable.icon_vedio);
			}
			
			final String VedioUrl = bean.getMedia();
			
			
			
			mainView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mediaType == 2)
					{
						// 当前是音频  执行播放或暂停
						ImageView imgV = (ImageView) v.findViewById(R.id.micro_media_img);
						
						// Sets the icon the row should show after playMedia acts. Tapping the clip
						// that is playing shows play because it is about to pause. Any other audio
						// tap shows pause because playback is starting or resuming.
						if(currentPlayPath.contains(VedioUrl))
						{
							// 但是当前播放的同正在点击的音频是同一个
							if(mMediaPlayer != null)  // 判断启动播放器了吗
							{
								if( mMediaPlayer.isPlaying()) // 是否在播放 播放
									imgV.setImageResource(R.drawable.icon_audio_play); // 播放图标
								else                         // 是否在播放    暂停
									imgV.setImageResource(R.drawable.icon_audio_pause); // 暂停图标
							}
							else
							{
								// 还没启动播放器
								imgV.setImageResource(R.drawable.icon_audio_pause);
							}
 						}
						else
						{
							imgV.setImageResource(R.drawable.icon_audio_pause);  // 暂停图标
 						}
						
					}
					
					playMedia(VedioUrl);
 					
				}
			});
			
		}
		else
		{
			mainView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Grid adapter for posts with more than one image. It shows each ImagePath's thumbnail and
	 * loads it through the row's AQuery.
	 */
	private class GridViewAddapter extends BaseAdapter{

		List<ImagePath> gridViewDatas;
		AQuery aq;

		GridViewAddapter( List<ImagePath> gridViewDatas , AQuery aq){

			this.gridViewDatas = gridViewDatas;

			this.aq = aq;
		}

		@Override
		public int getCount()	{
			return gridViewDatas.size();
		}

		@Override
		public ImagePath getItem(int position) {				
			return	gridViewDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.person_info_incon_bg_addapter_adp, null);

			ImageView mainImage	 = (ImageView) convertView.findViewById(R.id.person_info_bg_download_image);

			ImagePath bean = gridViewDatas.get(position);


			Bitmap placeholder  = aq.getCachedImage(R.drawable.defalt_bg);		


			// While the list is scrolling fast, AQuery's shouldDelay lets the cached placeholder
			// stand in. Otherwise the thumbnail loads with memory and file cache, a target width
			// of 60, the default background as fallback and placeholder, and a fade-in.
			if (aq.shouldDelay(position, convertView, parent, bean.getThumb()))	
				aq.id(mainImage).image(placeholder, 0.75f);			
			else			
				aq.id(mainImage).image(bean.getThumb().startsWith("http") ?  bean.getThumb() : HttpAddress.GL_ADDRESS + bean.getThumb() , true, true,60 , R.drawable.defalt_bg , placeholder, AQuery.FADE_IN, 1.0f);

			return	convertView;
		}

	} 
	
	 /**
	  * Holds one image's full-size and thumbnail URLs. initImages stores both already carrying the
	  * server prefix.
	  */
	 public class ImagePath
	 {
		 String img_uri;
		 String thumb;
		
		public String getImg_uri() {
			return img_uri;
		}
		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}
		public String getThumb() {
			return thumb;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
	 }
	
	/**
	 * Parses data as a JSON array of objects, each with "images" and "images_small". A missing key
	 * or bad JSON stops the method, and the caller has already hidden both views.
	 */
	private void initImages( ImageView imgView , final GridView gridview ,final  String data , final  AQuery aq)
	{
		List<ImagePath> gridViewDatas = new ArrayList<ImagePath>();
		
		JSONArray imgsData;
		try {
			imgsData = new JSONArray(data);
			
			for (int i = 0; i < imgsData.length(); i++) {
				final JSONObject job = imgsData.getJSONObject(i);
				String paht_thumb =  job.getString("images_small");
				String paht_img =  job.getString("images");
				
				ImagePath bean = new ImagePath();
				
				bean.setImg_uri(paht_img.startsWith("http") ?  paht_img: HttpAddress.GL_ADDRESS + paht_img );
				bean.setThumb(paht_thumb.startsWith("http") ? paht_thumb : HttpAddress.GL_ADDRESS + paht_thumb);
				gridViewDatas.add(bean);
				
			}
			
			// A single image goes into the ImageView at a target width of 100, and tapping it
			// opens the preview with both URLs. Any other count, including zero, uses the grid.
			if(gridViewDatas.size() == 1)
			{
				 gridview.setVisibility(View.GONE);
				 imgView.setVisibility(View.VISIBLE);
				 
				 final String paht_thumb , paht_img ;
				 
				 Bitmap placeholder  = aq.getCachedImage(R.drawable.defalt_bg);		

				 paht_img = gridViewDatas.get(0).getImg_uri().startsWith("http") ?  gridViewDatas.get(0).getImg_uri() : HttpAddress.GL_ADDRESS + gridViewDatas.get(0).getImg_uri() ;
				 paht_thumb = gridViewDatas.get(0).getThumb().startsWith("http") ?  gridViewDatas.get(0).getThumb() : HttpAddress.GL_ADDRESS + gridViewDatas.get(0).getThumb() ;
				 
				 aq.id(imgView).image(paht_thumb, true, true, 100, R.drawable.defalt_bg, placeholder, AQuery.FADE_IN, (float) 1.0);
				 
				 aq.id(imgView).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass(context, ActPreViewImage.class); 
						intent.putExtra("bmp_thumb" ,   paht_thumb  );
						intent.putExtra("bmp_big" ,  paht_img  ); 
						context.startActivity( intent);
					}
				});
			}
			else
			{
				imgView.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				
				// Rows hold three items, so lines is the ceiling of the count over three. For
				// example, 4 images give 2 lines, and with GlobalVar.getPx returning 2 the height
				// is (int)(2 * 166.67 + 10) = 343. Zero images leave only the 5 * getPx margin.
				float gridViwItemwidth = GlobalVar.getPx(context) * 250 / 3;
				
				int lines = 0;
				if(gridViewDatas.size() % 3 == 0)
					lines = gridViewDatas.size() / 3;
				else
					lines = (gridViewDatas.size() / 3) + 1;
				
				gridview.getLayoutParams().height = (int) (lines * gridViwItemwidth + 5 * GlobalVar.getPx(context));
				GridViewAddapter addapter = new GridViewAddapter(gridViewDatas, aq);
				gridview.setAdapter(addapter);

				
				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ImagePath item = (ImagePath)gridview.getAdapter().getItem(position);
						
						Intent intent = new Intent();

						ArrayList<String> imgList = new ArrayList<String>();
						// The gallery receives every full-size URI in grid order and opens at the
						// tapped one.
						for (int i = 0; i < gridview.getAdapter().getCount(); i++) {
								ImagePath imagePath = (ImagePath)gridview.getAdapter().getItem(i);
							imgList.add(imagePath.getImg_uri());
						}    

						intent.setClass(context, GalleryActivity.class);
						intent.putExtra("img_list", imgList);
						intent.putExtra("position", position);
						context.startActivity(intent);    

					}
				});
			}
			
 		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	MediaPlayer  mMediaPlayer ;
	
	/**
	 * Returns the text between the last 《 and the last 》, so "a《b》" gives "b". A missing 》 makes
	 * substring throw, and the catch returns the input unchanged. A missing 《 gives everything
	 * before the last 》.
	 */
	private String parseFases(String content)
	{
		try {
			content = content.substring(content.lastIndexOf("《")+1 ,content.lastIndexOf("》"));
		} catch (Exception e) {
		}
		
		return content ;
	}

	/**
	 * Relative paths get the server prefix. Paths ending in one of the listed audio extensions, in
	 * all-lower or all-upper case only, play in the shared player. Anything else opens
	 * VideoViewActivity with the URL and the text after the last slash as its name.
	 */
	private void playMedia(String path) {
		
		
		if(!path.startsWith("http"))
		{
			path = HttpAddress.GL_ADDRESS + path;
		}
		
		if (path.endsWith("mp3") || path.endsWith("MP3") || path.endsWith("wav") || path.endsWith("WAV") || path.endsWith("WMA") || path.endsWith("wma") || path.endsWith("RM") || path.endsWith("rm"))
		{
			
			// The same URL with a live player toggles between pause and start. A different URL
			// pauses and frees the old player, then builds a new one. Either way the path becomes
			// the current one.
			if(currentPlayPath.equals(path) &&  mMediaPlayer != null)
			{
				 
				
				if( mMediaPlayer.isPlaying())
					mMediaPlayer.pause();
				else
					mMediaPlayer.start();
				
				
			}
			else
			{	 
			
				if(mMediaPlayer != null)
				{
					
 					mMediaPlayer.pause();
					
 					mMediaPlayer.release();
 					
 					
					setMediaDataSourse(path);
 				
				}
				else
				{
 					setMediaDataSourse(path);
				}
			}
			 
			
			currentPlayPath = path;
 			
		}
		else 
		{ 
			Intent intent = new Intent();
			intent.putExtra("VedioUrl",path);
	 		intent.putExtra("VedioName", path.substring(path.lastIndexOf("/") + 1));
	 		intent.setClass(context, VideoViewActivity.class);
	 		context.startActivity(intent); 
 		}
		
	}
	
	/**
	 * Shows a prompt toast and replaces mMediaPlayer with a new player. Playback starts in
	 * onPrepared once prepareAsync finishes, so the path is not playing when this method returns.
	 */
	private void setMediaDataSourse(String path)
	{
		
		Toast.makeText(context, R.string.toast_micro_char_prompt_1, Toast.LENGTH_SHORT).show();
		
		// 播放音乐
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
 				mMediaPlayer.start();
			}
		});
		
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				Toast.makeText(context, R.string.toast_micro_char_prompt_2, Toast.LENGTH_SHORT).show();
				// Returning false tells MediaPlayer the error was not handled. No completion
				// listener is set, so only the toast results.
				return false;
			}
		});
		
 		// Any exception from setDataSource or prepareAsync is only logged. mMediaPlayer then still
 		// holds the new, unprepared player.
 		try {
 			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nulling the field makes the next playMedia call take the branch that creates a fresh player,
	 * even for the same path.
	 */
	public void releaseMediaPlayer()
	{
 		
 		if(mMediaPlayer != null)
 		{
  			mMediaPlayer.stop();
  			mMediaPlayer.release();
 			
  			mMediaPlayer = null;
  		}
	}
	

}
