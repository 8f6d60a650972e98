/*
 * Shows a pull-to-refresh list of people entries parsed from a JSON array whose URL is resolved in
 * onCreate. onCreateView asks RemoteDataService.loadLocalJSON for the JSON. Its callback parses
 * the result through getdata into the shared list, jsonObj and picUrl fields, then posts a message
 * so the handler builds the adapter, hides the loading view and attaches the refresh listener.
 * Later refreshes come back through refresh, which reparses into the same fields and notifies the
 * adapter. Tapping a row reads that entry's "URL" and opens TvPeopleSecondActivity with it as the
 * "link" extra.
 */
package com.calbedor.media.app.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.TvPeopleSecondActivity;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TVPeopleFrag extends Fragment implements IDataUpdateCallback {
	private XListView listView;
	private MyAdapter adapter;
	private String mTVPeopleFirstUrl;
	/**
	 * Parsed entries in JSON order. The click handler indexes this array with position-1, so row
	 * position 1 maps to entry 0.
	 */
	private TRSJSONObject[] jsonObj;
	private JSONArray jsonArray;
	/**
	 * Holds one "pic" value per entry at the same index as list. getView reads it by adapter
	 * position, so both must be rebuilt together.
	 */
	private String[] picUrl = null;
	/**
	 * Holds one map per parsed entry, and getCount returns its size. Callers clear it before
	 * getdata because getdata only appends.
	 */
	private ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	private RemoteDataService remoteDataService=new RemoteDataService();
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private String link;
	private View loadLayout;
	private DisplayImageOptions displayOptions=new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					Bitmap bbtmap=bitmap;
					if(bitmap!=null&&bitmap.getWidth()>0)
					{
						float scale=109f/bitmap.getWidth();
						Matrix matrix=new Matrix();
						matrix.setScale(scale, scale);
						bbtmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						// createBitmap may hand back the source itself, so the original is
						// recycled only when a distinct bitmap was produced.
						if(bbtmap!=bitmap)
							bitmap.recycle();
					}	
					return bbtmap;
				}
			})
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.decodingOptions(DEC_OPT)
			.build();
    public static TVPeopleFrag newSessionInstance(int index) {
    	TVPeopleFrag mSessionListFragment = new TVPeopleFrag(); 
	          // Supply index input as an argument.
	   Bundle args = new Bundle();
	   args.putInt("index", index);
	   mSessionListFragment.setArguments(args);
	   return mSessionListFragment;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which passes this URL to both the loader and the refresh
        // listener.
        mTVPeopleFirstUrl=XizangVoiceApplication.getInstance().getWCMUrl(R.string.tv_people_path);
        System.out.println(mTVPeopleFirstUrl);
    }
    /**
     * The static block runs at class load, before any instance field initializer. displayOptions
     * therefore receives these flags already set, even though it is declared earlier.
     */
    public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
    static {
        BitmapFactory.Options options = DEC_OPT;
        options.inInputShareable = true;
        options.inPurgeable = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       // Inflate the layout for this fragment
       View view= inflater.inflate(R.layout.tv_tvpeople_frag, container, false);
       loadLayout=view.findViewById(R.id.tv_people_loading_layout);
       listView=(XListView) view.findViewById(R.id.tv_people);
       listView.setPullRefreshEnable(true);
       listView.setPullLoadEnable(false);
       remoteDataService.loadLocalJSON(mTVPeopleFirstUrl, new BaseDataAsynCallback() {
			
			@Override
			public void onDataLoad(String _result,boolean bIsChanged) {
				// Skips all work once the fragment is detached, because the handler would touch
				// views and getActivity() would be null.
				if(getActivity()!=null)
				{
					if(_result!=null)
		            {
		                list.clear();
		                getdata(_result);
		            }
					// Sent even when _result is null, so the loading layout is still hidden and an
					// empty list is shown.
					Message msg=handler.obtainMessage();
					msg.what=0;
					msg.sendToTarget();
				}
			}
			
			@Override
			public void onDataChanged() {
				listView.startRefresh();
			}
		});
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,

					long arg3) {
				   try {
					// Subtracts one from the list position before indexing, so row 1 reads
					// jsonObj[0].
					link=(String) jsonObj[position-1].get("URL");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				   // A missing "URL" reads as null rather than throwing.
				   if(link==null)
					   return;
				   Intent intent = new Intent(getActivity(),TvPeopleSecondActivity.class);
			       intent.putExtra("link", link);
			       getActivity().startActivity(intent);
			}
       });
       return view;
    }
    /**
     * Replaces jsonObj and picUrl with arrays sized to the new JSON, and appends one map per entry
     * to list. Returns null when the JSON cannot be parsed.
     */
    private ArrayList<HashMap<String, Object>> getdata(String myjson)
    {
    	 if(myjson!=null)
         {
             try {
            	// If this parse throws, the method returns null and leaves jsonObj and picUrl from
            	// the previous load. The caller has already cleared list.
            	jsonArray = new TRSJSONArray(myjson);
                jsonObj = new TRSJSONObject[jsonArray.length()];
                picUrl = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                	jsonObj[i] = (TRSJSONObject) jsonArray.getJSONObject(i);
                	// An exception here escapes the inner try and aborts the whole parse through
                	// the outer catch.
                	picUrl[i] = (String) jsonObj[i].get("pic");
        	        System.out.println(picUrl[i]);
                	HashMap<String, Object> map = new HashMap<String, Object>();                                          
          			// Stores string resource ids as Integer values, which getView later passes to
          			// setText(int).
          			map.put("programTitle", R.string.tv_people_program);
          			map.put("newsTitle", R.string.tv_people_now_news);
          			try {
          				map.put("name", jsonObj[i].get("name"));
          				map.put("program", jsonObj[i].get("program"));
          				String news=(String) jsonObj[i].get("news");
          				map.put("news", news);
          				// The map is added on both paths, so list keeps one entry per picUrl slot.
          				// A map that fails here has no "name", and getView then skips setting its
          				// text.
          				list.add(map);
          			} catch (JSONException e) {
          				e.printStackTrace();
          				list.add(map);
          			}   
        	    }                     
             } catch (JSONException e){
            	 e.printStackTrace();
            	 return null;
             }  
         }
    	// Also reached when myjson is null, returning list unchanged.
    	return list;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
    }
    /**
     * Created on the thread that constructs the fragment, so handleMessage runs on that thread's
     * looper. Each message builds a fresh adapter and a fresh refresh listener.
     */
    private Handler handler=new Handler()
    {

		@Override
		public void handleMessage(Message msg) {
			adapter=new MyAdapter(getActivity());
	        listView.setAdapter(adapter);
	        loadLayout.setVisibility(View.GONE);
	        listView.setXListViewListener(new DefaultXListViewListener(getActivity(),mTVPeopleFirstUrl ,TVPeopleFrag.this));
		}
    	
    };

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public void refresh(String _result) {
		if(_result!=null)
        {
			try {
				list.clear();
				// Turns a parse failure into an exception so the catch block shows the parse-error
				// toast. Because list was cleared first, that path redraws an empty list.
				if (getdata(_result) == null)
					throw new JSONException("parse");
				adapter.notifyDataSetChanged();
				listView.setRefreshTime(Tool.getCurrentTime());
				listView.stopRefresh();
			} catch (Exception e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				listView.stopRefresh();
			}
             
        }
		else
		{
			// A null result only stamps the refresh time and ends the pull animation.
			listView.setRefreshTime(Tool.getCurrentTime());
			listView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String _result) {
		
	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		listView.stopRefresh();
	}

	@Override
	public void loadFailed() {
		
	}
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than row data.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
	        if(convertView==null)
	        {
	        	holder=new ViewHolder();
	        	convertView=mInflater.inflate(R.layout.tv_people_first_item,null);
	        	holder.head=(ImageView) convertView.findViewById(R.id.tv_people_first_head);
	        	holder.name=(TextView) convertView.findViewById(R.id.tv_people_first_name);
	        	holder.program=(TextView) convertView.findViewById(R.id.tv_people_first_program);
	        	holder.news=(TextView) convertView.findViewById(R.id.tv_people_first_news);
	        	holder.programTitle=(TextView) convertView.findViewById(R.id.tv_people_first_program_title);
	        	holder.newsTitle=(TextView) convertView.findViewById(R.id.tv_people_first_news_title);
                convertView.setTag(holder);
	        }
	        else
	        {
	        	holder=(ViewHolder)convertView.getTag();
	        }
	        // The image is requested at width 109 from picUrl at the same position as the text.
	        if(holder.head!=null) {
	        	new ImageDownloader
	        	.Builder()
	        	.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, 109)
	        	.build(picUrl[position], holder.head)
	        	.start();
	        }
	        
	        // Text views are set only when the entry has a name. Otherwise a recycled row keeps
	        // the text it last displayed.
	        if((String)list.get(position).get("name")!=null)
	        {
	        	holder.name.setText((String)list.get(position).get("name"));
	        	holder.program.setText((String)list.get(position).get("program"));
	        	holder.newsTitle.setText(((Integer)list.get(position).get("newsTitle")));
	        	holder.programTitle.setText(((Integer)list.get(position).get("programTitle")));
	        	holder.news.setText((String)list.get(position).get("news"));
	        }
	      
	        return convertView;
		}
	}
	/**
	 * Cached on each row view with setTag, so findViewById runs only when a row is first inflated.
	 */
	final class ViewHolder{
		public ImageView head;
		public TextView name;
		public TextView program;
		public TextView news;
		public TextView programTitle;
		public TextView newsTitle;
	}
}
