/*
 * Holds process-wide state for the app and sets it up when the process starts: onCreate installs a
 * crash handler, publishes the singleton, applies the stored language, configures the shared
 * ImageLoader and restores the per-language play positions. The language choice is kept as a
 * LangType ordinal under KEY_LANG in the SharedPreferences file named after the package, the same
 * file that holds the play positions. updateLang turns that choice into a Locale and rewrites the
 * resource configuration. switchLanguage saves a new choice, reapplies it and restarts the app
 * through the exit broadcast and SplashActivity. Other fields are plain shared state read and
 * written through getters and setters, next to the image display options and a cache directory
 * that prefers external storage.
 */
package com.calbedor.media;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.Utils;
import com.calbedor.xizang.voice.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.jalvaria.util.LocalFileUncaughtExceptionHandler;

public class XizangVoiceApplication extends Application {
	public final static boolean FORCE_SWITCH_LANGUAGE = false;
	public static String TAG = "xizang_voiceTAG";
	/**
	 * The language code "bo" is what updateLang and isUseBoLang compare against
	 * Locale.getLanguage().
	 */
	public final static Locale TIBET = new Locale("bo");
	public final static Locale CHINESE = Locale.SIMPLIFIED_CHINESE;
	/** 你的APP默认用哪一个语言 */
	public final static Locale MY_LOCALE = TIBET;

	private int mScreenWidth;
	private int mScreenHeight;
	private static Typeface mBoTypeface;
	private boolean mShowWatchPic_msg;
	private int mPicMsg_size;
	private String mLastUpdateTime;
	private View mFragView;

	private String mFilmMainUrlStr;
	private String mSpecialMainUrlStr;
	private String mAmongMainUrlStr;
	private String mHotMainUrlStr;
	private String mToppicData;
	private boolean mHasDisplayNetWarning;
	private String mRadioColumn;
	private List<String> mTabsUrlsList;
	private int mTotalTabs;
	private int tabsItem;
	/**
	 * Starts true, so getMusicIsPause reports paused until setMusicIsPause is called.
	 */
	private boolean musicIsPause = true;
	private AudioItem2 mCurrentMusic;
	private int musicPlayType = 1;
	private boolean musicNetNotify = false;

	public boolean isMusicNetNotify() {
		return musicNetNotify;
	}

	public void setMusicNetNotify(boolean musicNetNotify) {
		this.musicNetNotify = musicNetNotify;
	}

	public String getmRadioColumn() {
		return mRadioColumn;
	}

	public void setmRadioColumn(String mRadioColumn) {
		this.mRadioColumn = mRadioColumn;
	}

	private boolean isMusic = true;

	public boolean isMusic() {
		return isMusic;
	}

	public void setMusic(boolean isMusic) {
		this.isMusic = isMusic;
	}

	private int zhPlayPosition = 0;
	/**
	 * Both keys live in the package-named preferences file, which onCreate reads back at startup.
	 */
	private static final String KEY_ZH_PLAY_POSITION = "zh_play_position";
	private static final String KEY_BO_PLAY_POSITION = "bo_play_position";
	public int getZhPlayPosition() {
		return zhPlayPosition;
	}
	private boolean misPicDownDone;
	public boolean isMisPicDownDone() {
		return misPicDownDone;
	}

	public void setMisPicDownDone(boolean misPicDownDone) {
		this.misPicDownDone = misPicDownDone;
	}
	/**
	 * Unlike setBoPlayPosition, the value is stored as given; a negative value is written
	 * unchanged and only clamped to 0 when onCreate reads it on the next launch.
	 */
	public void setZhPlayPosition(int zhPlayPosition) {
		this.zhPlayPosition = zhPlayPosition;
		SharedPreferences s = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(KEY_ZH_PLAY_POSITION, zhPlayPosition);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	public int getBoPlayPosition() {
		return boPlayPosition;
	}

	public void setBoPlayPosition(int boPlayPosition) {
		// Negative positions are clamped before both the field and the stored value are set, e.g.
		// -3 is kept and saved as 0.
		if(boPlayPosition<0){
			boPlayPosition=0;
		}
		this.boPlayPosition = boPlayPosition;
		SharedPreferences s = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(KEY_BO_PLAY_POSITION, boPlayPosition);
		editor.commit();
		
		
		
	}

	/**
	 * Declared after its accessors; instance fields are initialized before any method can run, so
	 * the order does not matter.
	 */
	private int boPlayPosition = 0;

	public int getMusicPlayType() {
		return musicPlayType;
	}

	public void setMusicPlayType(int musicPlayType) {
		this.musicPlayType = musicPlayType;
	}

	private int songTypeNo = 2;

	public boolean getMusicIsPause() {
		return musicIsPause;
	}

	public void setMusicIsPause(boolean musicIsPause) {
		this.musicIsPause = musicIsPause;
	}

	public AudioItem2 getCurrentMusic() {
		return mCurrentMusic;
	}

	public void setCurrentMusic(AudioItem2 currentMusic) {
		this.mCurrentMusic = currentMusic;
	}

	/**
	 * Null until onCreate runs; getInstance returns whatever onCreate last assigned.
	 */
	private static XizangVoiceApplication instance;

	public static XizangVoiceApplication getInstance() {

		return instance;

	}

	public boolean ismShowWatchPic_msg() {
		return mShowWatchPic_msg;
	}

	public void setmShowWatchPic_msg(boolean mShowWatchPic_msg) {
		this.mShowWatchPic_msg = mShowWatchPic_msg;
	}

	/**
	 * Reads the live display metrics on every call, so the result follows the current orientation;
	 * the local variable shadows the field of the same name, which this method does not use.
	 */
	public int getmScreenWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		 dm = getResources().getDisplayMetrics();  
	     int mScreenWidth = dm.widthPixels;  
	    
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		
		
		DisplayMetrics dm = new DisplayMetrics();
		dm=getResources().getDisplayMetrics();  
		 int mScreenHeight = dm.heightPixels;  
		 return mScreenHeight;  
	}

	public int getmPicMsg_size() {
		return mPicMsg_size;
	}

	public void setmPicMsg_size(int mPicMsg_size) {
		this.mPicMsg_size = mPicMsg_size;
	}

	public String getmLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setmLastUpdateTime(String mLastUpdateTime) {
		this.mLastUpdateTime = mLastUpdateTime;
	}

	public View getmFragView() {
		return mFragView;
	}

	public void setmFragView(View mFragView) {
		this.mFragView = mFragView;
	}

	public String getmFilmMainUrlStr() {
		return mFilmMainUrlStr;
	}

	public void setmFilmMainUrlStr(String mFilmMainUrlStr) {
		this.mFilmMainUrlStr = mFilmMainUrlStr;
	}

	public String getmToppicData() {
		return mToppicData;
	}

	public void setmToppicData(String mToppicData) {
		this.mToppicData = mToppicData;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Installed first so that a failure in any later step of onCreate reaches this handler;
		// the previous default handler is passed to it.
		Thread.setDefaultUncaughtExceptionHandler(new LocalFileUncaughtExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
		// Set before updateLang and the other setup steps, so getInstance already returns this
		// object during them.
		instance = this;
		
		updateLang();
		Utils.Context = this;
		setmShowWatchPic_msg(false);
		setmPicMsg_size(0);

		// create ImageLoader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new LRULimitedMemoryCache(4* 1024 * 1024)) //4m
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs().build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// Placeholder text kept until setmLastUpdateTime is called with a real value.
		setmLastUpdateTime("empty");
		
		// Both positions default to 0 when never stored, and negative stored values are clamped to
		// 0 on the two lines that follow.
		boPlayPosition=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(KEY_BO_PLAY_POSITION, 0);
		 zhPlayPosition=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(KEY_ZH_PLAY_POSITION, 0);
		 boPlayPosition=boPlayPosition<0?0:boPlayPosition;
		 zhPlayPosition=zhPlayPosition<0?0:zhPlayPosition;
		
		 misPicDownDone=true;

	}

	/**
	 * Maps the stored LangType to a Locale: System keeps the current configuration locale, so its
	 * language always equals the current one and nothing is changed for it.
	 */
	public void updateLang() {
		Locale loc = null;
		// The stored ordinal must be 0 to 2, because it indexes LangType.values() directly.
		LangType langType = getCachedLangType();
		switch (langType) {
		case System:
			loc = getSystemCurrentLocale();
			break;
		case SimplifiedChinese:
			loc = CHINESE;
			break;
		case Tibet:
			loc = TIBET;
			break;
		}
		Resources resource = getResources();
		Configuration curConf = resource.getConfiguration();
		Locale curLoc = curConf.locale;
		// Only the language part is compared, so zh_CN against zh_TW counts as equal and causes no
		// update; the replacement Configuration carries nothing but the locale.
		if (curLoc != null && loc != null
				&& !curLoc.getLanguage().equals(loc.getLanguage())) {
			Locale.setDefault(loc);

			Configuration conf = new Configuration();
			conf.locale = loc;
			this.getBaseContext().getResources()
					.updateConfiguration(conf, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLang();
	}

	 /**
	  * Caches in memory and on disc, decodes with RGB_565 and the shared DEC_OPT, waits 200 ms
	  * before loading and shows the small 4:3 placeholder while loading, for an empty URI and on
	  * failure.
	  */
	 public static DisplayImageOptions createSmallPicDisplayOptions2(final int
	 width) {
		 return new DisplayImageOptions.Builder()
	             .cacheInMemory(true)
				 .cacheOnDisc(true)
				 .displayer(new SimpleBitmapDisplayer())
				 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				 .bitmapConfig(Bitmap.Config.RGB_565)
				 .resetViewBeforeLoading(true)
				 .delayBeforeLoading(200)
				 .decodingOptions(DEC_OPT)
				 .showStubImage(R.drawable.img_default_4_3_small)
				 .showImageForEmptyUri(R.drawable.img_default_4_3_small)
				 .showImageOnFail(R.drawable.img_default_4_3_small)
				 .build();
	 }
	 /**
	  * Same settings as createSmallPicDisplayOptions2, plus a pre-processor that rescales each
	  * decoded bitmap to half of width.
	  */
	 public static DisplayImageOptions createSmallPicDisplayOptions(final int
	 width) {
		 return new DisplayImageOptions.Builder()
	             .cacheInMemory(true)
				 .cacheOnDisc(true)
				 .displayer(new SimpleBitmapDisplayer())
				 .preProcessor(new BitmapProcessor() {
	
					 // Scales the bitmap to half of the given width
					 @Override
					 public Bitmap process(Bitmap bitmap) {
						 Bitmap result = bitmap;
						 // Skips scaling for a null or empty bitmap or a width of 0 or less.
						 // Example: width 400 gives finalWidth 200; an 800x600 bitmap gives scale
						 // 0.25 and a 200x150 result, because both axes use the same scale and
						 // keep the aspect ratio.
						 if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && width > 0) {
							 float finalWidth = (float) width / 2;
							 float scale = finalWidth / bitmap.getWidth();
							 Matrix m = new Matrix();
							 m.setScale(scale, scale);
							 result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
							 // createBitmap can return the source itself, so the source is
							 // recycled only when a new bitmap was made.
							 if (result != bitmap) {
								 bitmap.recycle();
							 }
						 }
						 return result;
					 }
				 })
				 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				 .bitmapConfig(Bitmap.Config.RGB_565)
				 .resetViewBeforeLoading(true)
				 .delayBeforeLoading(200)
				 .decodingOptions(DEC_OPT)
				 .showStubImage(R.drawable.img_default_4_3_small)
				 .showImageForEmptyUri(R.drawable.img_default_4_3_small)
				 .showImageOnFail(R.drawable.img_default_4_3_small)
				 .build();
	 }
	/**
	 * A single static Options object shared by all three option sets; the static block below sets
	 * its flags when the class initializes.
	 */
	public final static BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
	public static DisplayImageOptions bigPicDisplayOptions;
	static {
		DEC_OPT.inInputShareable = true;
		DEC_OPT.inPurgeable = true;
		// Large images skip the memory cache and use only the disc cache, with the 16:9
		// placeholder as stub image.
		bigPicDisplayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.showStubImage(R.drawable.img_default_16_9)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.decodingOptions(DEC_OPT)
				.build();
	}
	
	public enum LangType {
		System, SimplifiedChinese, Tibet
	}

	public static final String KEY_LANG = "lang";

	/**
	 * Returns the external storage root path as a string.
	 */
	public String getRootURL() {
		File directory = Environment.getExternalStorageDirectory();
		return directory.toString();

	}

	public Locale getSystemCurrentLocale() {
		Resources resource = getResources();
		Configuration curConf = resource.getConfiguration();
		Locale curLoc = curConf.locale;
		return curLoc;
	}

	/**
	 * Returns LangType.System when no choice has been stored.
	 */
	public LangType getCachedLangType() {
		SharedPreferences s = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		int lang = s.getInt(KEY_LANG, LangType.System.ordinal());
		return LangType.values()[lang];
	}

	/**
	 * Follows the current resource locale, not the stored preference: "bo" for Tibetan, "zh"
	 * otherwise.
	 */
	public String getLangType()
	{
		return isUseBoLang()?"bo":"zh";
	}
	
	/**
	 * A null type is ignored and leaves the stored choice unchanged.
	 */
	public void setChchedLangType(LangType type) {
		if (type != null) {
			SharedPreferences s = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = s.edit();
			editor.putInt(KEY_LANG, type.ordinal());
			editor.commit();
		}
	}

	/**
	 * Exit from whole application.
	 */
	public void exit() {
		// Sends a broadcast with this action; what closes depends on the receivers registered for
		// it.
		sendBroadcast(new Intent("com.calbedor.action.exit"));
	}

	/**
	 * The music service is stopped and the exit broadcast sent before the splash screen starts;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
	 * context.
	 */
	public void restart() {
		MusicService2.stopService(this);
		exit();
		Intent i = new Intent(this, SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}





	/**
	 * Strips a single leading slash or backslash before appending to the host, e.g. "/news/a"
	 * becomes host + "news/a", while "//x" keeps one slash; a null postfix is concatenated as the
	 * text "null".
	 */
	public String getWCMUrl(String urlPostfix) {

		if (urlPostfix != null && urlPostfix.length() > 0) {
			if (urlPostfix.startsWith("\\") 
					|| urlPostfix.startsWith("/")
					) {
				urlPostfix = urlPostfix.substring(1);
			}
		}
		return getWCMRoot() + urlPostfix;
	}

	public String getWCMUrl(int resId) {
		String urlPostfix = getString(resId);
		return getWCMUrl(urlPostfix);
	}

	public String getWCMRoot() {
		return getString(R.string.host);
	}

	/**
	 * Toggles between the two fixed languages based on the current locale: Tibetan switches to
	 * SimplifiedChinese, anything else to Tibet, so System is never chosen here.
	 */
	public void switchLanguage(Context context) {
		LangType newLangType = isUseBoLang() ? LangType.SimplifiedChinese
				: LangType.Tibet;
		switchLanguage(context, newLangType);
	}

	/**
	 * Saves the choice, applies it to the resources and then restarts the app so open screens are
	 * rebuilt in the new language.
	 */
	public void switchLanguage(Context context, LangType newLangType) {
		XizangVoiceApplication.getInstance().setChchedLangType(newLangType);
		updateLang();
		XizangVoiceApplication.getInstance().restart();

	}

	public boolean isUseBoLang() {
		String systemLang = getResources().getConfiguration().locale
				.getLanguage();
		return "bo".equals(systemLang);
	}

	/**
	 * Applies the Tibetan typeface only when isBo is true; otherwise the view is left unchanged.
	 */
	public void updateTextFont(View view, boolean isBo) {
		if (isBo) {
			Utils.updateTextFont(view, getBoTypeface());
		}
	}

	public void updateTextFont(View view) {
		updateTextFont(view, isUseBoLang());
	}



	/**
	 * Loaded lazily from assets on first use and kept in a static field, so later calls reuse the
	 * same Typeface.
	 */
	public Typeface getBoTypeface() {
		if (mBoTypeface == null) {
			mBoTypeface = Typeface.createFromAsset(getAssets(),
					"font/himalaya_l.ttf");
		}
		return mBoTypeface;
	}

	public void setHasDisplayNetWarning(boolean has) {
		mHasDisplayNetWarning = has;
	}

	public boolean hasDisplayNetWarning() {
		return mHasDisplayNetWarning;
	}

	@Override
	public File getCacheDir() {
		Log.i("getCacheDir", "cache sdcard state: " + Environment.getExternalStorageState());
		File baseDirectory;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			baseDirectory = getExternalCacheDir();
			if (baseDirectory != null) {
				if (baseDirectory.exists() || baseDirectory.mkdirs()) {
					Log.i("getCacheDir", "cache dir: " + baseDirectory.getAbsolutePath());
					return baseDirectory;
				}
			}
		}
		baseDirectory = super.getCacheDir();
		Log.i("getCacheDir", "cache dir: " + baseDirectory.getAbsolutePath());
		return baseDirectory;
	}

}
