/*
 * Builds the picture channel screen. onCreate sets up fields and views, then requests a JSON array
 * of channel descriptors from a remote URL while a loading layer is shown. The load callback
 * parses the array into mTabsItem and sends message 1 to the handler. The handler then runs
 * initTab, which adds one tab per channel to a TabHost that PicTabsAdapter pairs with a ViewPager.
 * initTab picks each fragment class from the channel's children and type fields, hides the loading
 * layer and, after layout, widens tab padding to fill spare width.
 */
package com.calbedor.media.app.pic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.pic.activity.menu.PicSettingActivity;
import com.calbedor.media.app.pic.adapter.PicTabsAdapter;
import com.calbedor.media.app.pic.fragment.PicFHaveTopPicFrag;
import com.calbedor.media.app.pic.fragment.PicFNoTopPicFrag;
import com.calbedor.media.app.pic.fragment.PicFSpecialFrag;
import com.calbedor.media.app.pic.fragment.PicFhaveSecTabFrag;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.AppConstants;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片频道的主Activity
 * */
public class PicMainActivity extends SideMenuFragmentActivity {

	/**
	 * 所有TabView引用
	 */
	private TextView[] titleView;
	private TabHost mTabHost;
	private ImageView mBackHomeBtn;// 返回主页按钮
	private ImageView mMenuBtn;// 菜单按钮
	private LinearLayout mPicSetting;
	private LinearLayout mPicClean;
	private LinearLayout mPicsearch;
	private LinearLayout mPicCollect;
	private List<JSONObject> mTabsItem;// 存储解析后的JSON内容
	private int mChildrenEmptyLength;// children为空时的字符串长度，不等于此值时有二级目录
	private Map<String, String> mJsonContent;// 存储JSON解析后需要的json对应key
	private String mTabFlagSec;
	private String mTabFlagCommonHaveT;
	private String mTabFlagCommonNoT;
	private String mTabFlagCommonSpecical;
	private View mLoadingLayout;//加载层
	/**
	 * 自定义tab控件所需要的组件
	 */
	private HorizontalScrollView mTabScroll;
	private ViewPager mPager;
	private Context mCurrContext;
	private XizangVoiceApplication mCurrApplication;
	private int mRequestNetDateAfter;// 开启子线程后handler执行标志
	private String mMainUrl;// 请求数据Url
	/**
	 * Created while the activity is constructed, so it uses that thread's looper, and initTab,
	 * which touches views, runs there rather than inside the data callback. The case value must
	 * equal mRequestNetDateAfter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//初始化子Fragment
				try {
					initTab();
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key in any channel object stops tab building here: tabs added
					// before it stay, and only the loading layer is hidden.
					mLoadingLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置侧滑菜单布局
		setMenuView(R.layout.pic_menu_layout);
		//设置相关页面
		setContentView(R.layout.picmain);
		initVars();
		initView();
		//从WCM网络请求WCM信息
		obtainRemoteData(mMainUrl);
	}

	/**
	 * 初始化子Fragment（Tab对应的fragment）
	 * 
	 * @throws JSONException
	 */
	private void initTab() throws JSONException {
		//自定义的TabHost
		mTabHost = (TabHost) findViewById(R.id.tabhostpic);
		//TabHost的Scroll，用来实现滑动的
		mTabScroll = (HorizontalScrollView) findViewById(R.id.hscroll_viewpic);
		//Tab对应内容的ViewPager
		mPager = (ViewPager) findViewById(R.id.pagerpic);
		// setup() is needed before adding tabs to a TabHost that is found by id rather than hosted
		// by a TabActivity.
		mTabHost.setup();
		//建立TABHOST适配器
		PicTabsAdapter picNewTabsAdatper = new PicTabsAdapter(PicMainActivity.this,
				mTabHost, mPager, mTabScroll);
		View picTabView;
		TextView picTabTitle;

		// 获取view
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		// One title view per channel, indexed like mTabsItem. Every branch below fills its slot,
		// which the padding pass relies on.
		titleView = new TextView[mTabsItem != null ? mTabsItem.size() : 50];
		// 分类枚举
		for (int i = 0; i < mTabsItem.size(); i++) {
			JSONObject obj = mTabsItem.get(i);
			Bundle bunble = new Bundle();
			// Children text of any length other than mChildrenEmptyLength (2) means the channel
			// has a second level. That channel gets PicFhaveSecTabFrag with the text as its
			// children argument; the others get their url, and type picks the fragment.
			if (obj.getString(mJsonContent.get("children")).length() != mChildrenEmptyLength) {
				// 有二级目录的频道
				bunble.putString("children",
						obj.getString(mJsonContent.get("children")));
				picTabView = inflater.inflate(
						R.layout.top_navigation_item, null);
				picTabTitle = (TextView) picTabView
						.findViewById(R.id.navigation_title);
				titleView[i] = picTabTitle;
				picTabTitle.setText(obj.getString(mJsonContent.get("cname")));
				// Every channel of the same kind shares one tag string, so tags do not tell tabs
				// apart.
				picNewTabsAdatper.addTab(mTabHost.newTabSpec(mTabFlagSec),
						PicFhaveSecTabFrag.class, bunble, picTabView);
			} else {
				// 一级频道
				bunble.putString("url", obj.getString(mJsonContent.get("url")));
				// type "401" selects PicFHaveTopPicFrag, "402" selects PicFNoTopPicFrag, and any
				// other value selects PicFSpecialFrag.
				if (obj.getString(mJsonContent.get("type")).equals("401")) {
					// 有TOP
					picTabView = inflater.inflate(
							R.layout.top_navigation_item, null);
					picTabTitle = (TextView) picTabView
							.findViewById(R.id.navigation_title);
					titleView[i] = picTabTitle;
					picTabTitle.setText(obj.getString(mJsonContent
							.get("cname")));
					picNewTabsAdatper.addTab(
							mTabHost.newTabSpec(mTabFlagCommonHaveT),
							PicFHaveTopPicFrag.class, bunble, picTabView);
				} else if (obj.getString(mJsonContent.get("type")).equals("402")) {
					// 无TOP
					picTabView = inflater.inflate(
							R.layout.top_navigation_item, null);
					picTabTitle = (TextView) picTabView
							.findViewById(R.id.navigation_title);
					titleView[i] = picTabTitle;
					picTabTitle.setText(obj.getString(mJsonContent
							.get("cname")));
					picNewTabsAdatper.addTab(
							mTabHost.newTabSpec(mTabFlagCommonNoT),
							PicFNoTopPicFrag.class, bunble, picTabView);
				} else {
					// 特殊频道
					picTabView = inflater.inflate(
							R.layout.top_navigation_item, null);
					picTabTitle = (TextView) picTabView
							.findViewById(R.id.navigation_title);
					titleView[i] = picTabTitle;
					picTabTitle.setText(obj.getString(mJsonContent
							.get("cname")));
					picNewTabsAdatper.addTab(
							mTabHost.newTabSpec(mTabFlagCommonSpecical),
							PicFSpecialFrag.class, bunble, picTabView);
				}
			}
		}
		// Hidden only after every tab is added; on an exception the handler hides it instead.
		mLoadingLayout.setVisibility(View.GONE);
		// Posted so it runs after layout, when mTabHost.getWidth() reflects the real size.
		mTabHost.post(new Runnable() {
			@Override
			public void run() {
				// 频道总宽度小于TabHost宽度时，把剩余空间均分到各个tab的padding上
				int padding = (int) (10 * MainActivity.density);
				int tabWidth = 0;
				for(int i = 0; i < titleView.length; i++){
					TextView v = titleView[i];
					TextPaint tp = v.getPaint();
					tabWidth = (int) (tabWidth + (tp.measureText(v.getText().toString()) + padding * 2));
				}
				// Example: with density 2 the padding is 20 px per side. Titles measuring 60, 80
				// and 100 px then total 360, and a 480 px host is sparse. Each side gets
				// (480-360)/3/2 = 20 more, so 40, and the tabs sum to 480.
				boolean sparse = tabWidth < mTabHost.getWidth();
				// The length check avoids dividing by zero when there are no channels. The spare
				// width is halved because it goes on both sides of each tab.
				if(sparse && titleView.length > 0) {
			        padding = padding + ((mTabHost.getWidth() - tabWidth) / titleView.length)/2;
			    }
				for(int i = 0; i < titleView.length; i++) {
					TextView t = titleView[i];
					// When the tabs already fill or overflow the host, each title keeps the
					// padding its layout set.
					if(sparse) {
				        t.setPadding(padding, 0, padding, 0);
				    }
			    }
			}
		});
	}

	/**
	 * 通过wcm获取数据
	 */
	private void obtainRemoteData(String currUrl) {
		//显示加载界面
		mLoadingLayout.setVisibility(View.VISIBLE);
		//wcm数据服务
		RemoteDataService service = new RemoteDataService();
		// Parsing runs before the message is sent, so the handler sees the finished list. The
		// message is sent even when parsing fails, so initTab still runs with an empty or partial
		// list and hides the loading layer.
		service.loadJSON(currUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String data) {
				obtainLocalDate(data);
				Message msg = handler
						.obtainMessage(mRequestNetDateAfter);
				msg.sendToTarget();
			}

		});
	}

	/**
	 * 解析从wcm中获取到的数据
	 */
	private void obtainLocalDate(String currDate) {
		try {
			// On a parse error mTabsItem keeps whatever was built so far, and stays empty if
			// the array itself fails.
			mTabsItem = new ArrayList<JSONObject>();
			// The top level must be an array; each element is kept as a JSONObject for initTab.
			JSONArray array = new JSONArray(currDate);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				mTabsItem.add(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化表量
	 */
	private void initVars() {
		mCurrContext = PicMainActivity.this;
		mCurrApplication = (XizangVoiceApplication) mCurrContext.getApplicationContext();
		//主页url
		mMainUrl = XizangVoiceApplication.getInstance().getWCMUrl(getString(R.string.picture_main_path));
		// Children text of exactly this length counts as having no second level.
		mChildrenEmptyLength = 2;
		// Must match the case in handler, or initTab never runs.
		mRequestNetDateAfter = 1;

		// Maps the names used in initTab to JSON keys. Only url differs: it is read from the key
		// URL.
		mJsonContent = new HashMap<String, String>();
		mJsonContent.put("cname", "cname");
		mJsonContent.put("type", "type");
		mJsonContent.put("url", "URL");
		mJsonContent.put("children", "children");

		// TabHost tag strings, one per fragment kind chosen in initTab.
		mTabFlagSec = "pic_sec";
		mTabFlagCommonHaveT = "pic_common_have";
		mTabFlagCommonNoT = "pic_common_no";
		mTabFlagCommonSpecical = "pic_common_specical";
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Looked up before obtainRemoteData, which onCreate calls next and which shows this layer
		// at once.
		mLoadingLayout = (View) findViewById(R.id.picture_loading_layout);

		mBackHomeBtn = (ImageView) findViewById(R.id.firstBarHomePage);
		mBackHomeBtn.setOnClickListener(BackHomeBtnListener);
		// 频道logo，点击后关闭页面
		View mLogo = (View) findViewById(R.id.pic_main_logo);
		mLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PicMainActivity.this.finish();
			}
		});

		mMenuBtn = (ImageView) findViewById(R.id.firstBarFunctionBtnId);
		setMenuClickView(mMenuBtn);

		
		mPicSetting = (LinearLayout) findViewById(R.id.pic_menu_setting_layout);
		mPicSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mCurrContext,
						PicSettingActivity.class));
			}
		});
		mPicClean = (LinearLayout) findViewById(R.id.pic_menu_clearcache_layout);
		mPicClean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The success toast is shown as soon as clearCache returns; no result from the
				// call is checked.
				new CacheCleaner().clearCache(6,
						false);
				BoToast.makeToast(getApplicationContext(),
						R.string.cache_clear_success, Toast.LENGTH_LONG).show();
			}
		});
		mPicsearch = (LinearLayout) findViewById(R.id.pic_menu_search_layout);
		mPicsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.show(mCurrContext,
						SearchActivity.Type.Picture);
			}
		});
		mPicCollect = (LinearLayout) findViewById(R.id.pic_menu_collection_layout);
		mPicCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mCurrContext, CollectionActivity.class);
				i.putExtra("collection_module_type",
						AppConstants.ModuleType.PIC);
				startActivity(i);
			}
		});
	}

	/**
	 * 左上角返回 按钮监听
	 */
	OnClickListener BackHomeBtnListener = new OnClickListener() {
		// Same effect as tapping the logo: finishes this activity.
		@Override
		public void onClick(View v) {
			PicMainActivity.this.finish();
		}
	};

	/**
	 * Left empty because the menu rows get their listeners directly in initView.
	 */
	@Override
	protected void setMenuItemClickListener() {

	}

}
