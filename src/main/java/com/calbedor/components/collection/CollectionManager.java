/*
 * Wraps CollectionDao with queries scoped to the app's current language, read from
 * Tool.getLanguage on each call, so saved items of other languages are never listed, removed or
 * reported. ModuleType.DEFAULT means all modules when listing and removing, adding no module
 * condition, while isCollected always matches one module. collect builds an entity stamped with
 * the current date and language and inserts it without checking isCollected, so repeated calls
 * store duplicate rows, which cancleCollection then deletes together.
 */
package com.calbedor.components.collection;

import android.content.Context;

import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.util.AppConstants.LanguageType;
import com.calbedor.util.AppConstants.ModuleType;
import com.calbedor.util.Tool;

import java.util.List;
import java.util.Map;

public class CollectionManager {

	private CollectionDao collectionDao;
	private Context mContext;

	public CollectionManager(Context _context) {
		collectionDao = new CollectionDao(_context);
		mContext = _context;
	}

	public List<CollectionEntity> getCollections(ModuleType _module) {
		String _whereClause;
		String[] _whereArgs;
		String _language = Tool.getLanguage(mContext);
		if (_module != ModuleType.DEFAULT) {
			_whereClause = CollectionDao.COLLECTION_MODULE_TYPE + " = ? AND " + CollectionDao.COLLECTION_LANGUAGE + " = ?";
			// The module's integer index is bound as text; SQLite applies the INTEGER column's
			// affinity to it, so "2" matches a stored 2.
			_whereArgs = new String[] { String.valueOf(_module.getIndex()), _language };
		} else {
			_whereClause = CollectionDao.COLLECTION_LANGUAGE + " = ?";
			_whereArgs = new String[] { _language };
		}

		return collectionDao.getEntities(_whereClause, _whereArgs);
	}

	public void cancleCollection(ModuleType _module, String _url) {
		String _whereClause;
		String[] _whereArgs;
		String _language = Tool.getLanguage(mContext);
		// Under DEFAULT the delete matches only url and language, so the url is removed from every
		// module in the current language.
		if (_module == ModuleType.DEFAULT) {
			_whereClause = CollectionDao.COLLECTION_URL + " = ? AND " + CollectionDao.COLLECTION_LANGUAGE + " = ?";
			_whereArgs = new String[] { _url, _language };
		} else {
			_whereClause = CollectionDao.COLLECTION_URL + " = ? AND " + CollectionDao.COLLECTION_MODULE_TYPE + " = ? AND " + CollectionDao.COLLECTION_LANGUAGE + " = ?";
			_whereArgs = new String[] { _url, String.valueOf(_module.getIndex()), _language };
		}

		collectionDao.deleteEntities(_whereClause, _whereArgs);
	}

	public void cancleCollections(ModuleType _module, String[] _urls) {
		// Runs one delete, and so one database open and close, per url.
		for (int i = 0; i < _urls.length; i++) {
			cancleCollection(_module, _urls[i]);
		}
	}

	public void collect(String _name, String _url, ModuleType _module, DispatcherType _dispatcherType, String _extend) {
		String _language = Tool.getLanguage(mContext);
		// LanguageType.valueOf requires Tool.getLanguage to return an exact constant name. That
		// same text is what the queries compare against, since insertEntity stores name().
		CollectionEntity _entity = new CollectionEntity(_name, _url, _module, _dispatcherType, LanguageType.valueOf(_language), _extend);
		collectionDao.insertEntity(_entity);
	}

	public void collect(String _name, String _url, ModuleType _module, DispatcherType _dispatcherType, Map<String, String> _extend) {
		String _language = Tool.getLanguage(mContext);
		CollectionEntity _entity = new CollectionEntity(_name, _url, _module, _dispatcherType, LanguageType.valueOf(_language), _extend);
		collectionDao.insertEntity(_entity);
	}

	public void collect(String _name, String _url, ModuleType _module, DispatcherType _dispatcherType) {
		String _language = Tool.getLanguage(mContext);
		CollectionEntity _entity = new CollectionEntity(_name, _url, _module, _dispatcherType, LanguageType.valueOf(_language));
		collectionDao.insertEntity(_entity);
	}

	public boolean isCollected(ModuleType _module, String _url) {
		// Unlike the list and delete paths, DEFAULT gets no special case here and is matched as
		// its own module index.
		String _whereClause = CollectionDao.COLLECTION_URL + " = ? AND " + CollectionDao.COLLECTION_MODULE_TYPE + " = ? AND " + CollectionDao.COLLECTION_LANGUAGE + " = ?";
		String _language = Tool.getLanguage(mContext);
		String[] _whereArgs = { _url, String.valueOf(_module.getIndex()), _language };
		int _num = collectionDao.getCollectionsNum(_whereClause, _whereArgs);
		// Any number of duplicate rows still gives a single true.
		return _num > 0;
	}
}
