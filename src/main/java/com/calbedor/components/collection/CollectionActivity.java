/*
 * Shows the saved items of one module, read from the local collection table, and lets the user
 * open one item or delete the ticked ones. Each onResume reads the module type from the launching
 * intent, reloads the rows through CollectionManager, and builds a new adapter over that same list
 * object, so the activity and the adapter share one list. A tap routes by dispatcher type to the
 * picture viewer, the audio service or the general Dispatcher. The delete icon asks first, then
 * removes the ticked rows from both the database and the shared list.
 */
package com.calbedor.components.collection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;

import java.util.List;

public class CollectionActivity extends TRSBaseActivity {

	private ListView listView;
	private CollectionListAdapter adapter;
	private List<CollectionEntity> collectionEntities;
	private CollectionManager collectionManager;

	/**
	 * Intent extra key. Its value must be a serialized AppConstants.ModuleType, which selects the
	 * rows and, for NEWS, the header background.
	 */
	public static final String COLLECTION_MODULE_TYPE = "collection_module_type";

	private AppConstants.ModuleType mModuleType;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.collection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs on every resume, not only in onCreate, so items collected or removed
		// elsewhere while this screen was hidden appear on return. initData must come first
		// because initView hands its list to the adapter.
		initData();
		initView();
	}

	private void initView() {

		if (mModuleType == AppConstants.ModuleType.NEWS) {
			View _capHeaderView = findViewById(R.id.collection_header);
			_capHeaderView.setBackgroundResource(R.drawable.reader_top_bg);
		}

		ImageView _backIcon = (ImageView) findViewById(R.id.back_btn);
		_backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				finish();
			}
		});

		ImageView _cancleIcon = (ImageView) findViewById(R.id.collection_cancle);
		_cancleIcon.setOnClickListener(new removeClickListener());

		listView = (ListView) findViewById(R.id.collection_listview);
		adapter = new CollectionListAdapter(collectionEntities, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new collectionItemListener());
	}

	private void initData() {
		mModuleType = (AppConstants.ModuleType) getIntent().getSerializableExtra(COLLECTION_MODULE_TYPE);
		collectionManager = new CollectionManager(this);

		collectionEntities = collectionManager.getCollections(mModuleType);
	}

	class collectionItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {

			// The position indexes the activity's list directly; this matches the adapter's rows
			// because both hold the same list object.
			CollectionEntity entity = collectionEntities.get(_position);

			 if (entity.getDispatcherType() == Dispatcher.DispatcherType.PIC) {
				 
				 Intent intent = new Intent();
				 intent.setClass(CollectionActivity.this,
				 CircleViewFlowExample.class);
				 
				 Bundle bundle = new Bundle();
				 bundle.putString("mMainOther_URL_collection",
						 entity.getUrl());
				 intent.putExtras(bundle);
				 
				 startActivity(intent);
				 
			 } else if (entity.getDispatcherType() == Dispatcher.DispatcherType.RADIO_DB) {
				 String url = entity.getUrl();
				 // Radio entries keep their playback details in the extend JSON. getExtend returns
				 // null for any missing key, so these setters may receive null.
				 String tag = entity.getExtend("tag");
				 String title = entity.getName();
				 
				 AudioItem2 audioItem = new AudioItem2();
				 audioItem.setType(AudioItem2.Type.RadioDemand);
				 audioItem.setTag(tag);
				 audioItem.setSongName(title);
				 audioItem.setSingerName(entity.getExtend("channel"));
				 audioItem.setSongPath(url);
				 audioItem.setWbContent(entity.getExtend("wbContent"));
				 audioItem.setWbURL(entity.getExtend("wbURL"));
				 audioItem.setLanguageType(XizangVoiceApplication.getInstance().getLangType());
				 
				 
				 MusicService2.playMusic(CollectionActivity.this, audioItem);
			 } else {
				 Dispatcher _dispatcher = new Dispatcher(CollectionActivity.this, entity.getUrl(), entity.getDispatcherType(), entity.getName(), null);
				 _dispatcher.dispatch();
			 }
		}
	}

	class removeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View _v) {
			// 提示是否删除
			AlertDialog.Builder _builder = new AlertDialog.Builder(CollectionActivity.this);
			_builder.setMessage(getResources().getText(R.string.delete_or_not)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					// 删除勾选项
					boolean[] _selected = adapter.getSelected();
					// Walks backwards so each remove(i) only shifts entries already checked. With
					// rows A, B, C and ticks at 0 and 2, index 2 goes first and index 0 still
					// names A, whereas a forward pass would shrink the list to two rows and then
					// ask for index 2.
					for (int i = _selected.length - 1; i >= 0; i--) {
						if (_selected[i]) {
							collectionManager.cancleCollection(mModuleType, collectionEntities.get(i).getUrl());
							collectionEntities.remove(i);
						}
					}
					// After removals the old array is longer than the list, so a fresh all-false
					// array sized to the new list is allocated before redrawing.
					adapter.resetSelected();
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.cancle, null).show();
		}
	}
}
