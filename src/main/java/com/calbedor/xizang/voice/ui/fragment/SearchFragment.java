/*
 * Runs a search screen whose list switches between three modes held in `type`: hot words, local
 * search history and paged search results. getRequestUrl builds the request from `type`,
 * `searchKey` and `tag`, and onDataLoad sends hot-word responses to creathotWord and all others to
 * the superclass. Typed text, voice dictation and tapped list items all reach doSearch, which
 * reads the edit box, stores the key through DBManagerToSearch, hides the keyboard and starts a
 * refresh. Focusing or emptying the edit box fills the list straight from local history, with
 * refresh and load turned off. initRecord must run before setParam, since setParam calls methods
 * on `mIat`.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.SearchAdapter;
import com.calbedor.xizang.voice.db.DBManagerToSearch;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ListFragment {



    /**
     * Values for `type`; getRequestUrl appends nothing in history mode, so it returns an empty
     * string, and history rows come from the local store instead.
     */
    private final static int TYPE_HISTORY = 1;
    private final static int TYPE_HOT_WORD = 2;
    private final static int TYPE_SEARCH = 3;
    private EditText search_key_edit;
    private ImageView search_key_clean_btn;
    private SearchAdapter adapter;
    private int mPreviousActionBarId = -1;
    /**
     * Mirrors the edit box focus so the text watcher knows whether emptied text should bring back
     * the history list.
     */
    private boolean hasFocus = false;
    /**
     * Sent as the tag query parameter of search requests; the tab clicks set it to 4, 5, 6, 8 or
     * 0.
     */
    private int tag = 0;
    /**
     * Starts in hot-word mode; it decides both the request URL and how onDataLoad parses the
     * response.
     */
    private int type = TYPE_HOT_WORD;

    /**
     * Keyword that goes into the search URL; doSearch sets it from the edit box and the clean
     * button empties it.
     */
    private String searchKey = "";
public void initView(){
       super.initView();
    getViewById(R.id.indicator_tab_1_layout).setOnClickListener(onClickListener);
    getViewById(R.id.indicator_tab_2_layout).setOnClickListener(onClickListener);
    getViewById(R.id.indicator_tab_3_layout).setOnClickListener(onClickListener);
    getViewById(R.id.indicator_tab_4_layout).setOnClickListener(onClickListener);
    getViewById(R.id.indicator_tab_5_layout).setOnClickListener(onClickListener);
    TextView search_key_btn = (TextView) getViewById(R.id.search_key_btn);
    search_key_btn.setOnClickListener(onClickListener);
    search_key_clean_btn = (ImageView) getViewById(R.id.search_key_clean_btn);
     mSearchVoice = (ImageView) getViewById(R.id.search_key_voice);
    search_key_clean_btn.setOnClickListener(onClickListener);
    mSearchVoice.setOnClickListener(onClickListener);
    //创建的搜索框
    search_key_edit = (EditText) getViewById(R.id.search_key_edit);
    search_key_edit.addTextChangedListener(textWatcher);
    search_key_edit.setOnFocusChangeListener(onFocusChangeListener);
    // Refresh and load stay off until a search or tab click turns them on.
    pullToRefreshView.setCanRefresh(false);
    pullToRefreshView.setCanLoad(false);
    // Calling switchTab instead of onTabClick only highlights the last tab; `type` stays hot-word
    // mode and no refresh starts here.
    switchTab(R.id.indicator_tab_5_layout);
    initRecord();
    setParam();
}
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.indicator_tab_1_layout:
                    // Each tab stores its tag before onTabClick, because the refresh it starts
                    // reads `tag` while building the URL; tab 2, for example, yields "&tag=5".
                    tag=4;
                    onTabClick(v.getId());
                    break;
                case R.id.indicator_tab_2_layout:
                    tag=5;
                    onTabClick(v.getId());
                    break;
                case R.id.indicator_tab_3_layout:
                    tag=6;
                    onTabClick(v.getId());
                    break;
                case R.id.indicator_tab_4_layout:
                    tag=8;
                    onTabClick(v.getId());
                    break;
                case R.id.indicator_tab_5_layout:
                    tag=0;
                    onTabClick(v.getId());
                    break;
                case R.id.search_key_btn:
                    doSearch();
                    break;
                case R.id.search_key_clean_btn:
                    search_key_edit.setText("");
                    // Emptying the field fires the text watcher, which brings back history if the
                    // box has focus; resetting the key keeps a later tab refresh from sending the
                    // old keyword.
                    searchKey = "";
                    break;
                case R.id.search_key_voice:
                    FlowerCollector.onEvent(getActivity(),"iat_recognize");
                    search_key_edit.setText(null);// 清空显示内容
                    // Drops earlier dictation segments so printResult rebuilds the text from this
                    // session only.
                    mIatResults.clear();
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    Window window = mIatDialog.getWindow();
                    if (null != window) {
                        // Blanks the dialog's view tagged "textlink" and sets the "title" view to
                        // the listening string.
                        final TextView textUrlLink = (TextView)window.getDecorView().findViewWithTag("textlink");
                        textUrlLink.setText("");
                        TextView mTitle = (TextView)window.getDecorView().findViewWithTag("title");
                        mTitle.setText(getResources().getString(R.string.audio_listening));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Searches the current `searchKey` under the new tag; unlike doSearch it neither rereads the
     * edit box nor stores history.
     */
    private void onTabClick(int id) {
        switchTab(id);
        type = TYPE_SEARCH;
        pullToRefreshView.setCanRefresh(true);
        pullToRefreshView.setCanLoad(true);
        pullToRefreshView.setRefresh();
    }

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SpeechRecognizer mIat;// 语音听写对象
    private RecognizerDialog mIatDialog;// 语音听写UI
    private ImageView mSearchVoice;// 语音听写按钮
    private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // 返回结果
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Runs for every result, so each partial result rewrites the field; the search starts
            // only once the last result has arrived.
            printResult(results);
            if (isLast) {
                doSearch();
            }
        }
        @Override
        public void onError(SpeechError speechError) {
        }
    };

    /**
     * Each call rebuilds the whole edit text from every stored segment; for example sn "1" → "西藏"
     * then sn "2" → "音乐" gives "西藏音乐", and the cursor moves to the end. Setting the text also
     * fires the text watcher, which shows the clean button.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If parsing throws, `sn` stays null and the text is stored under a null key, which
            // LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuilder resultBuffer = new StringBuilder();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        search_key_edit.setText(resultBuffer.toString());
        search_key_edit.setSelection(search_key_edit.length());
    }

    /**
     * 参数设置
     */
    private void setParam(){
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，单位ms，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "2000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt","0");
        // The recognizer writes the captured audio as a wav file under the msc folder of external
        // storage.
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path",Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    /**
     * 搜索
     */
    private void doSearch() {
        // The key is read from the edit box here, so callers must set the text first; the refresh
        // started below builds its URL from this key and the current `tag`.
        type = TYPE_SEARCH;
        searchKey = search_key_edit.getText().toString();
        DBManagerToSearch.add(getActivity(), searchKey);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(search_key_edit.getWindowToken(), 0);
        }
        pullToRefreshView.setCanRefresh(true);
        pullToRefreshView.setCanLoad(true);
        pullToRefreshView.setRefresh();
    }

    /**
     * 开启语音识别设置
     */
    private void initRecord() {
        // Both objects share the empty init listener, so the init result code is never checked.
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        mIatDialog = new RecognizerDialog(getActivity(), mInitListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIat != null) {
            // Cancels any running session before releasing the recognizer.
            mIat.cancel();
            mIat.destroy();
        }
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Qualified with the outer class because the parameter shadows the field.
            SearchFragment.this.hasFocus = hasFocus;
            // 输入框获得焦点且内容为空时显示搜索历史
            if (hasFocus && TextUtils.isEmpty(search_key_edit.getText().toString())) {
                // Refresh is off so a pull cannot replace the history rows with network data.
                pullToRefreshView.setCanRefresh(false);
                pullToRefreshView.setCanLoad(false);
                type = TYPE_HISTORY;
                ArrayList<DocItem> docItems = new ArrayList<>();


                //搜索历史和清空历史项
                docItems.add(DBManagerToSearch.get(getActivity()));
                docItems.add(new DocItem(27));
                adapter.clear();
                adapter.addAll(docItems);
            }
        }
    };
    //输入框内容监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the focus listener's history logic because emptying the box while it already
            // has focus fires no focus change.
            if (TextUtils.isEmpty(s.toString())) {
                search_key_clean_btn.setVisibility(View.INVISIBLE);
                //当输入框为空的时候选择不去刷新和加载
                if (hasFocus) {
                    pullToRefreshView.setCanRefresh(false);
                    pullToRefreshView.setCanLoad(false);
                    type = TYPE_HISTORY;
                    ArrayList<DocItem> docItems = new ArrayList<>();
                    docItems.add(DBManagerToSearch.get(getActivity()));
                    docItems.add(new DocItem(27));
                    adapter.clear();
                    adapter.addAll(docItems);
                }
            } else {
                search_key_clean_btn.setVisibility(View.VISIBLE);
            }
        }
    };



    /**
     * 切换选中的标签
     * @param id
     */
    private void switchTab(int id) {
        // A repeated id does nothing; -1 means no tab has been selected yet, so there is nothing
        // to unselect.
        if (mPreviousActionBarId != id) {
            if (mPreviousActionBarId != -1) {
                getViewById(mPreviousActionBarId).setSelected(false);
            }
            getViewById(id).setSelected(true);
            mPreviousActionBarId = id;
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }
    //获取url 的地址
    private StringBuffer buffer = new StringBuffer();
    @Override
    protected String getRequestUrl(int index) {
        // The shared buffer is emptied on every call. Example: search mode, key "a b", tag 5,
        // index 2 gives the search.json URL followed by "?keyword=a+b&tag=5&token=…&pageindex=2".
        buffer.setLength(0);
        switch (type) {
			case TYPE_HOT_WORD:
				buffer.append(Constant.getUrl("hotwords.json"));
				break;
			case TYPE_SEARCH:
				buffer.append(Constant.getUrl("search.json"));
				try {
					buffer.append("?keyword=").append(URLEncoder.encode(searchKey, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				buffer.append("&tag=").append(tag);
				buffer.append("&token=").append(Constant.getToken(getActivity()));
				buffer.append("&pageindex=").append(index);
				break;

			// History mode leaves the buffer empty.
			default:
				break;
		}
        return buffer.toString();
    }
    
    @Override
    protected void onDataLoad(String data) {
    	if (type == TYPE_HOT_WORD) {
    		creathotWord(data);
  	     }else{
    		super.onDataLoad(data);
           }
    } 
    /**
     * Reads the "datas" string array, keeps at most 15 entries (20 words yield the first 15) as
     * items of type "25", wraps them in one DocItem and replaces the adapter contents; a parse
     * failure leaves the list unchanged.
     */
    private void creathotWord(String data) {
		try {
			ArrayList<ListItem> listItems = new ArrayList<>();
			DocItem docItem = new DocItem();
			JSONArray jsonArray = new JSONObject(data).getJSONArray("datas");
			int length = jsonArray.length() > 15 ? 15 : jsonArray.length();
			for (int i = 0; i < length; i++) {
				ListItem item = new ListItem();
				item.setTitle(jsonArray.getString(i));
				item.setType("25");
				listItems.add(item);
			}
			docItem.setChannelType(25);
			docItem.setChannels(listItems);

			ArrayList<DocItem> docItems = new ArrayList<>();
			docItems.add(docItem);
			adapter.clear();
			adapter.addAll(docItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    @Override
    protected AbsListAdapter createAdapter() {
        // The adapter is built once, but the click listener is set again on each call.
        if (adapter == null) {
            adapter = new SearchAdapter(getActivity());
        }
        adapter.setOnItemClick(new SearchAdapter.onItemClick() {
            @Override
            public void onClick(ListItem item) {
                // The text is set before doSearch because doSearch rereads the edit box; clearing
                // the adapter empties the list until the refresh delivers results.
                type = TYPE_SEARCH;
                search_key_edit.setText(item.getTitle());
                searchKey = item.getTitle();
                doSearch();
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onDelete() {
                // Deletes stored history and empties the list.
                DBManagerToSearch.delete(getActivity());
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        });
        return adapter;
    }
}
