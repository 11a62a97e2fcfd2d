/*
 * Hosts the document center, where a slide menu switches the R.id.document_id container between
 * document list fragments. onCreate builds the menu and hooks up its clicks, then picks the first
 * fragment from the intent's "subId" extra. Each list fragment is created on first use and kept in
 * a field, so later switches reuse it. The menu also has a cache-clearing entry that deletes
 * cached files after a confirmation dialog. onResume refreshes the notification counts on the menu
 * entries.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct2;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.selnetor.meeting.R;

import java.io.File;
import java.util.List;

public class DcumentAct extends BaseFragActivity {
	public static final int MY_DOCUMENT_ID = 0; // 我的文档
	public static final int COM_DOCUMENT_ID = 1; //公司文档
	
	/**
	 * Assigned to the inherited mAppId in onCreate, and used by onResume for notification counts.
	 */
	public static final int APP_ID_DOCUEMNT = 4;
	/**
	 * Values of the "subId" intent extra read by initData; the same numbers appear as message app
	 * ids on the menu entries.
	 */
	public static final int SUB_ID_MY_DOCUMENT = 16;
	public static final int SUB_ID_COM_DOCUMENT = 17;
	public static final int SUB_ID_SHARED_TO_ME = 18;
	

	/**
	 * Each is created on first selection and then reused. The collection list is a MY_DOCUMENT_ID
	 * list with an extra "1" argument, and the shared list uses type 3.
	 */
	private  Document_list my_document,com_document,collect_document,sharetome_document;
	
	private AQuery aq;

	private Effect_shade_ImageView userimage;
	private ListView menuListView;

	public static final int MY_SAVE = 0; //我的收藏


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAppId= APP_ID_DOCUEMNT;
		setContentView(R.layout.document_home);
		ActivityManager.getInstant().saveActivity(this);
		aq = new AQuery(this);
		
		// The order matters: initMenuList reads views from the slide menu set up by initSlidMenu,
		// initListener needs menuListView, and initData calls setSelectedItem on the adapter made
		// in initMenuList.
		initSlidMenu();
		initMenuList();
		initListener();
		initData();

	}
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing subId reads as 0, which matches no case, so no fragment is shown and no
			// item is selected.
			int subId = bundle.getInt("subId", 0);
			switch (subId) {
			case SUB_ID_MY_DOCUMENT:
				if(my_document == null){
					my_document = new Document_list(MY_DOCUMENT_ID,null);
				}
				changeFragment(R.id.document_id, my_document);
				// Selection positions follow the add order in getMenuBeans: 0 my documents, 1
				// company, 2 collection, 3 shared to me.
				menuAdapter.setSelectedItem(0);
				break;
			case SUB_ID_COM_DOCUMENT:
				if(com_document == null){
					com_document = new Document_list(COM_DOCUMENT_ID,null);
				}
				changeFragment(R.id.document_id, com_document);
				menuAdapter.setSelectedItem(1);
				break;
			case SUB_ID_SHARED_TO_ME:
				if(sharetome_document==null)
				{
					sharetome_document = new Document_list(3,null);
				}
				changeFragment(R.id.document_id, sharetome_document);
				menuAdapter.setSelectedItem(3);
				break;
			default:
				break;
			}
		} else {
			// Without extras, the company list is the default page.
			if(com_document == null){
				com_document = new Document_list(COM_DOCUMENT_ID,null);
			}
			changeFragment(R.id.document_id, com_document);
			menuAdapter.setSelectedItem(1);
		}
	}
	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// The avatar comes only from AQuery's cache. If it is not cached, the image stays unset
		// and gets no click listener.
		final Bitmap preset = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (preset != null) {
			userimage.setImageBitmap(preset);
			userimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent personintent = new Intent(DcumentAct.this,
							PersonInfoAct2.class);
					personintent.putExtra("isME", true);
					// Opens the person screen for the current user, marked by isME, with request
					// code 0.
					startActivityForResult(personintent, 0);

				}
			});
		}
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(DcumentAct.this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);

	}

	

	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SlideMenuBean menuBean = (SlideMenuBean) parent.getAdapter()
						.getItem(position);
				// Entries are matched by their label text, not by position, so the first branch
				// whose label equals the clicked entry's label wins.
				if (getString(R.string.mydocument).equals(menuBean.getContent())) {
					if(my_document == null){
						my_document = new Document_list(MY_DOCUMENT_ID,null);
					}
					changeFragment(R.id.document_id, my_document);
				} else if (getString(R.string.company_document).equals(menuBean.getContent())) {
					if(com_document == null){
						com_document = new Document_list(COM_DOCUMENT_ID,null);
					}
					changeFragment(R.id.document_id, com_document);
				} else if (getString(R.string.my_save_document).equals(menuBean.getContent())) {
					if(collect_document == null){
						collect_document = new Document_list(MY_DOCUMENT_ID,"1");
					}
					changeFragment(R.id.document_id, collect_document);
				}
				else if(getString(R.string.clear_cache).equals(menuBean.getContent()))
				{
					// Clearing the cache returns early, which leaves the selected item and the
					// slide menu as they are.
					Popup_dialog();
					return ;
				}
				else if (getString(R.string.company_document).equals(menuBean.getContent())) {
					if(com_document == null){
						com_document = new Document_list(COM_DOCUMENT_ID,null);
					}
					changeFragment(R.id.document_id, com_document);
				}
				else if(getString(R.string.sharetome).equals(menuBean.getContent()))
				{
					if(sharetome_document==null)
					{
						sharetome_document = new Document_list(3,null);
					}
					changeFragment(R.id.document_id, sharetome_document);
				}
				
				// Reached for every entry except clear cache, including an unmatched label; in
				// that case the row is highlighted but the fragment does not change.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);

			}
		});
	}
	
	/**
	 * 获取ListView 要显示的内容
	 * 
	 * @return
	 */
	public List<SlideMenuBean> getMenuBeans() {
		// Appends to menuBeans without clearing it, so each call adds five more entries. The add
		// order fixes the positions passed to setSelectedItem. The collection entry gets no
		// message app id.
		SlideMenuBean my_doucumentbean = new SlideMenuBean();
		my_doucumentbean.setContent(getString(R.string.mydocument));
		my_doucumentbean.setDrawable(getResources().getDrawable(
				R.drawable.document_mydoc));
		// Same value as SUB_ID_MY_DOCUMENT; likewise "17" and "18" below match the company and
		// shared ids.
		my_doucumentbean.setMessageAppID("16");
		menuBeans.add(my_doucumentbean);
		
		SlideMenuBean companybean = new SlideMenuBean();
		companybean.setContent(getString(R.string.company_document));
		companybean.setDrawable(getResources().getDrawable(
				R.drawable.document_companydoc));
		companybean.setMessageAppID("17");
		menuBeans.add(companybean);
		
		SlideMenuBean my_savebean = new SlideMenuBean();
		my_savebean.setContent(getString(R.string.my_save_document));
		my_savebean.setDrawable(getResources().getDrawable(
				R.drawable.document_collect));
		menuBeans.add(my_savebean);
		
		SlideMenuBean sharetomebean = new SlideMenuBean();
		sharetomebean.setContent(getString(R.string.sharetome));
		sharetomebean.setDrawable(getResources().getDrawable(
				R.drawable.document_shared));
		sharetomebean.setMessageAppID("18");
		menuBeans.add(sharetomebean);

		SlideMenuBean clearbean = new SlideMenuBean(); // the clear_cache entry onItemClick handles
		clearbean.setContent(getString(R.string.clear_cache));
		clearbean.setDrawable(getResources().getDrawable(R.drawable.core_delete));
		menuBeans.add(clearbean);

		return menuBeans;
	}

	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregisters what onCreate registered with ActivityManager.
		ActivityManager.getInstant().removeActivity(this);

	}
	

	
	   private void Popup_dialog(){
	    	M_Dialog dialog=new M_Dialog(this);
	    	dialog.setTitle(getString(R.string.prompt));
	    	dialog.setMessage(getString(R.string.clear_cache_tishi));
	    	dialog.setOK(R.string.determine,
	    			new M_Dialog.M_DialogClick(){

						@Override
						public void click(Dialog dialog, View v) {
							// Deletes the files under the PDF cache location, then confirms with a
							// short toast before closing the dialog.
							deleteFoder(new File(ShowPDF.file_Location));
							Toast.makeText(DcumentAct.this, R.string.clean_complete, Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					});
	    	
	    	
	    	dialog.setCancel(R.string.cancel,  new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View v) {
						dialog.cancel();
					}
				});
	    		dialog.show();
	    }	
	    @Override
	    protected void onResume(){
	        // Counts are written onto the menu entries for this app id first, and then the adapter
	        // is told to redraw them.
	        mNotificationUtil.setNotificationCount(mAppId, menuBeans);
	    	menuAdapter.notifyDataSetChanged();
	    	super.onResume();
	    }
		
	    /**
	     * Recurses into directories and deletes each regular file, but the directories themselves
	     * stay: for a/b.pdf and a/c/d.pdf, both PDFs are deleted while a and a/c remain. A missing
	     * path does nothing, a null listing is skipped, and the result is always true.
	     */
	    public boolean deleteFoder(File file){
	    	 if (file.exists()) { // 判断文件是否存在
		            if (file.isFile()) { // 判断是否是文件
		                file.delete(); // 删除文件
		            } else if (file.isDirectory()) { // 否则如果它是一个目录
		                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
		                if(files != null){
		                	for (int i = 0;i < files.length; i++) { // 遍历目录下所有的文件
		                        this.deleteFoder(files[i]); // 把每个文件用这个方法进行迭代
		                    }
		                }
	            }
	        } 
	        return true;
	    }
}
