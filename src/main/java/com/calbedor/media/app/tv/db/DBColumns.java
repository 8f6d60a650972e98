package com.calbedor.media.app.tv.db;

import android.net.Uri;

public class DBColumns {
	public interface BaseColumns {
		/**
		 * Joined with the table name to form CONTENT_URI.
		 */
		String AUTHORITY = "com.eagle.tiandi.provider";
		String _ID = "_id";
	}

	public interface Columns extends BaseColumns {
		/**
		 * The forward reference to LoveHome_Table_Name works because it is a compile-time
		 * constant, so it is already set here.
		 */
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
				+ Columns.LoveHome_Table_Name);
		String PACKAGE_NAME = "package_name";
		String CUSTOM_ICON = "custom_icon";
		String DOWNLOAD_URL = "download_url";
		String LoveHome_Table_Name = "lovehome";
		String APP_ID = "appid";
		String APP_TITLE = "app_title";
		String OWNER = "owner";
		String SHORT_TITLE = "short_title";
		/**
		 * Directory type for the whole table, item type for one row.
		 */
		String CONTENT_TYPE = "vnd.android.cursor.dir/lovehome";
		String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/lovehome";
		/**
		 * Sorts by UPDATE_TIME, newest first. Renaming that column means changing this string too.
		 */
		String DEFAULT_SORT_ORDER = "update_time DESC";

		// this column indicates which love home the app belongs to.
		String LOVE_HOME_ORDER = "love_home_order";

		String FILE_SIZE = "file_size";

		// the version code
		String VERSION_CODE = "versioncode";

		// the min version which the applications needed.
		String MIN_VERSION = "min_version";

		// if the program is installed in the phone or not.
		String IS_INSTALLED = "is_installed";

		String UPDATE_TIME = "update_time";

		// if the program is downloaded to the local phone.
		String IS_DOWNLOAD = "is_download";

		int LOVEHOME_ITEM = 1;
		int LOVEHOME_ITEM_ID = 2;

	}
}
