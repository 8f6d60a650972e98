/*
 * Shows a strip of picture sub-column tabs built from the JSON array in the "children" argument,
 * and swaps a child fragment into the shared content area for the chosen tab. onCreateView parses
 * the tab names, URLs and type codes, starts the remote load for tab 0 and then builds the
 * TabHost. Later tab switches go through PicTabChangeLister to getJsonFromWCM. Downloaded JSON is
 * cached per tab index in mSecTabMainJsonMap, so a revisited tab is rebuilt from the cache without
 * another request. The type "401" picks PicfilmFragHaveTopPic and any other type picks
 * PicfilmFragNoTopPic, while setLineColor marks the selected tab.
 */
package com.calbedor.media.app.pic.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.Utils;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tab indices are the keys shared by tabVlue, mSecTabMainUrlList, mSecTabTypeMap and
 * mSecTabMainJsonMap, so position i in the "children" array describes tab i in every one of them.
 */
public class PicFhaveSecTabFrag extends Fragment
{

    private View mLoadingLayout;
    private View _inflate;
    private String hotMainUrlStr;
    private TabHost tb;
    private String film_secondColumn_MainJsonStr;
    private ProgressDialog progressDialog;
    /**
     * Index of the first tab, which is loaded when the view is created.
     */
    private static int mTab1 = 0;
    /**
     * Type codes compared with each child's "type" string; a type other than "401" is treated like
     * "402".
     */
    private static String mHaveTopPic = "401";
    private static String mNoTopPic = "402";
    private int mAllTabsNum;
    List<String> isObtainTopPic_list;
    List<String> mSecTabMainUrlList;
    /**
     * Keyed by tab index; a parse failure in obtainAllParas leaves later indices absent, so
     * lookups for them return null.
     */
    Map<Integer, String> mSecTabTypeMap;
    private List<String> tabVlue;
    /**
     * Created lazily on the first successful load; holds the raw JSON text per tab index.
     */
    Map<Integer, String> mSecTabMainJsonMap;
    private PicfilmFragHaveTopPic pic_filmFragHaveTopPic;
    private PicfilmFragNoTopPic pic_filmFragNoTopPic;
    FragmentManager mCurrFragManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflate = inflater.inflate(R.layout.pic_filmlayout, container, false);
        this._inflate = inflate;
        mLoadingLayout = _inflate.findViewById(R.id.picture_loading_layout);
        // Must run before the load below, because it fills mSecTabMainUrlList.
        newFunction();
        try
        {
            if(mSecTabMainUrlList == null)
            {
                getActivity().finish();
            }else
            {
                // Starts the request for tab 0 before initTab runs; tb is still null then, and the
                // callback treats a null tb as "this tab is current".
                getJsonFromWCM(mTab1, mSecTabMainUrlList.get(0));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        initTab(inflate);
        return inflate;
    }

    public void newFunction ()
    {
        tabVlue = new ArrayList<String>();
        try
        {
            // Each element of "children" is expected to be an object with "cname", "URL" and
            // "type" strings.
            JSONArray jsonArray = new JSONArray(getArguments().getString("children"));
            for(int i=0;i<jsonArray.length();i++)
            {
                // If an element fails to parse, the loop stops and tabVlue keeps only the names
                // read so far.
                tabVlue.add(jsonArray.getJSONObject(i).getString("cname"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        film_secondColumn_MainJsonStr = getArguments().getString("children");
        mAllTabsNum = tabVlue.size();
        mCurrFragManager = getFragmentManager();
        // obtainAllParas loops over tabVlue.size(), so the names must be parsed first.
        obtainAllParas(film_secondColumn_MainJsonStr);  //解析子栏目的URL和类型
    }

    public void obtainAllParas(String film_secondColumn_MainJsonStr)
    {
        isObtainTopPic_list = new ArrayList<>();
        mSecTabMainUrlList = new ArrayList<>();
        mSecTabTypeMap = new HashMap<>();
        try
        {
            JSONArray jsonArray = new TRSJSONArray(film_secondColumn_MainJsonStr);
            // Bounded by the tab count rather than the array length, so URL and type indices line
            // up with the tabs that were created.
            for (int i=0;i<tabVlue.size();i++)
            {
                mSecTabMainUrlList.add(jsonArray.getJSONObject(i).getString("URL"));
                mSecTabTypeMap.put(i, jsonArray.getJSONObject(i).getString("type"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void getJsonFromWCM(final int tempHandle, String url) throws JSONException
    {
        final int handle_ = tempHandle;
        // A cached result skips the network and goes straight to the else branch.
        if(mSecTabMainJsonMap == null || mSecTabMainJsonMap.get(handle_) == null)
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
            RemoteDataService remoteDataService = new RemoteDataService();
            remoteDataService.loadJSON(url, new BaseDataAsynCallback ()
            {

                @Override
                public void onError(String _result)
                {
                    // Hides the spinner and posts message 33, which shows a "data failed" toast
                    // through the handler.
                    mLoadingLayout.setVisibility(View.GONE);
                    Message msg = handler.obtainMessage(33);
                    msg.sendToTarget();
                }
                @Override
                public void onDataLoad(String result)
                {
                    try
                    {
                        // The user left this tab while the request was running. For example, tab 2
                        // was requested and tab 3 is now shown: tab 2's JSON is only cached, and
                        // the spinner is hidden only if tab 3 is already cached.
                        if (tb != null && tb.getCurrentTab() != handle_)
                        {
                            if (mSecTabMainJsonMap == null)
                            {
                                mSecTabMainJsonMap = new HashMap<> ();
                            }
                            mSecTabMainJsonMap.put(handle_, result);
                            if (mSecTabMainJsonMap.get(tb.getCurrentTab()) != null)
                            {
                                mLoadingLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // Caches the result and, for tabs other than 0, shows the matching child
                        // fragment.
                        parseDocumentDetail(result, handle_);
                        mLoadingLayout.setVisibility(View.GONE);
                        // Tab 0's fragment is shown through handler message 0, which runs
                        // initFragments.
                        if (handle_ == 0)
                        {
                            Message msg = handler.obtainMessage(handle_);
                            msg.sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        mLoadingLayout.setVisibility(View.GONE);
                        // Message 22 only writes a log line.
                        Message msg = handler.obtainMessage(22);
                        msg.sendToTarget();
                    }

                }
            });
        }else
        {
            // A new child fragment is built from the cached JSON on every revisit.
            if (mSecTabTypeMap.get(handle_).equals(mHaveTopPic))
            {
                pic_filmFragHaveTopPic = new PicfilmFragHaveTopPic(mSecTabMainJsonMap.get(handle_), getActivity());
                replaceFrag(pic_filmFragHaveTopPic);
            } else
            {
                pic_filmFragNoTopPic = new PicfilmFragNoTopPic(mSecTabMainJsonMap.get(handle_), mSecTabMainUrlList.get(handle_));
                replaceFrag(pic_filmFragNoTopPic);
            }
            setLineColor(handle_);
        }
    }

    public void parseDocumentDetail(String result, int handle) throws JSONException
    {
        System.gc();
        Context mLocalContext;
        // Falls back to the app-wide context when the fragment is no longer attached to an
        // activity.
        if(getActivity() != null)
        {
            mLocalContext = getActivity();
        }else
        {
            mLocalContext = Utils.Context;
        }

        if(mSecTabMainJsonMap == null)
        {
            mSecTabMainJsonMap = new HashMap<> ();
        }
        mSecTabMainJsonMap.put(handle, result);
        // For tab 0 with a top picture, the fragment is only built here; initFragments later
        // builds another one from the cache and shows it.
        if(handle == 0 && mSecTabTypeMap.get(handle).equals(mHaveTopPic))
        {
            pic_filmFragHaveTopPic = new PicfilmFragHaveTopPic(mSecTabMainJsonMap.get(handle), mLocalContext);
        }else if(handle == 0)
        {
            pic_filmFragNoTopPic = new PicfilmFragNoTopPic(mSecTabMainJsonMap.get(handle), mSecTabMainUrlList.get(handle));
            replaceFrag(pic_filmFragNoTopPic);
        }else
            {
            if(mSecTabTypeMap.get(handle).equals(mHaveTopPic))
            {
                pic_filmFragHaveTopPic = new PicfilmFragHaveTopPic(mSecTabMainJsonMap.get(handle), mLocalContext);
                replaceFrag(pic_filmFragHaveTopPic);
            }else
            {
                pic_filmFragNoTopPic = new PicfilmFragNoTopPic(mSecTabMainJsonMap.get(handle), mSecTabMainUrlList.get(handle));
                replaceFrag(pic_filmFragNoTopPic);
            }
        }
        setLineColor(handle);
    }

    public void initTab(View inflate)
    {
        this.tb = (TabHost) inflate.findViewById(R.id.pic_filmfragTab);
        tb.setup();
        //判断Tab是否为空
        if(tabVlue!=null)
        {
            //循环将Tab添加到TabHost组件
            for (int i = 0; i < tabVlue.size(); i++)
            {
                // The tab tag is the index as a string, which PicTabChangeLister parses back to an
                // int.
                tb.addTab(tb.newTabSpec(i+"").setIndicator(getTabItemView(i)).setContent(R.id.pic_film_tabContent));
            }
            // Both calls happen before the listener is attached, so neither starts a load and tab
            // 0 ends up selected; with one tab, TabHost ignores index 1.
            tb.setCurrentTab(1);
            tb.setCurrentTab(0);
            tb.setOnTabChangedListener(new PicTabChangeLister());
        }
    }

    //Tab 中文字体显示
    private View getTabItemView(int index)
    {
        // Inflated with no parent, using the app context, so each tab gets its own indicator view.
        View view = LayoutInflater.from(Utils.Context).inflate(R.layout.tab_item_view, null);
        if(index ==  0)
        {
            // The first tab starts with the highlighted underline to match the initial selection.
            view.findViewById(R.id.tv_tab_botomLine).setBackgroundResource(R.color.pic_12tab_textview);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_itemtextview);
        // Spaces on both sides widen each tab label.
        textView.setText( "   " + tabVlue.get(index) + "   ");
        return view;
    }

    /**
     * Built with no looper argument, so messages are handled on the thread that creates the
     * fragment, where the views can be touched.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    initFragments();
                    break;
                case 22:
                    Log.i("Pic_filmFrag json error", "json error!");
                    break;
                case 33:
                    BoToast.makeToast(Utils.Context, R.string.get_data_failed, Toast.LENGTH_LONG).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void initFragments()
    {
        // Relies on parseDocumentDetail having already stored tab 0's JSON and on tab 0 having a
        // type entry.
        if (mSecTabTypeMap.get(0).equals(mHaveTopPic))
        {
            pic_filmFragHaveTopPic = new PicfilmFragHaveTopPic(mSecTabMainJsonMap.get(0), Utils.Context);
            replaceFrag(pic_filmFragHaveTopPic);
        } else
        {
            pic_filmFragNoTopPic = new PicfilmFragNoTopPic(mSecTabMainJsonMap.get(0), mSecTabMainUrlList.get(0));
            replaceFrag(pic_filmFragNoTopPic);

        }
    }

    class PicTabChangeLister implements TabHost.OnTabChangeListener
    {
        public PicTabChangeLister()
        {
        }

        @Override
        public void onTabChanged(String tabId)
        {
            // Turns the tag set in initTab back into the tab index.
            int tabIdInteger = Integer.parseInt(tabId);
            try
            {
                // Any failure, such as a missing URL for that index, is only printed and leaves
                // the old content in place.
                getJsonFromWCM(tabIdInteger, mSecTabMainUrlList.get(tabIdInteger));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    public void replaceFrag(Fragment fragment) {
        try {
            // The child manager nests the tab content inside this fragment's own view.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            // The fragment is swapped only while the content container exists and is enabled; if
            // getView() is null, a NullPointerException is thrown and caught below, so no swap
            // happens.
            if(_inflate!=null && _inflate.findViewById(R.id.pic_film_tabContent) != null && getView().findViewById(R.id.pic_film_tabContent).isEnabled()){
                ft.replace(R.id.pic_film_tabContent, fragment);
                ft.commit();
            }

        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setLineColor(int index)
    {
        // Walks every tab indicator. The one at index gets the coloured underline and red text
        // (rgb 187,0,19); all others get no underline and black text.
        for(int i=0;i<tb.getTabWidget().getChildCount();i++)
        {
            TextView view = (TextView) tb.getTabWidget().getChildAt(i).findViewById(R.id.tv_tab_itemtextview);
            if(index == i)
            {
                tb.getTabWidget().getChildAt(i).findViewById(R.id.tv_tab_botomLine).setBackgroundResource(R.color.pic_12tab_textview);
                View tempView = tb.getTabWidget().getChildAt(i);
                TextView tempTView = (TextView) tempView.findViewById(R.id.tv_tab_itemtextview);
                tempTView.setTextColor(android.graphics.Color.rgb(187,0,19));
            }else
            {
                tb.getTabWidget().getChildAt(i).findViewById(R.id.tv_tab_botomLine).setBackgroundDrawable(null);
                View tempView = tb.getTabWidget().getChildAt(i);
                ((TextView) tempView.findViewById(R.id.tv_tab_itemtextview)).setTextColor(Color.BLACK);
            }
        }
    }

    private void initProgressDialog(String message)
    {
        progressDialog = new ProgressDialog(getActivity());
        // After 7000 ms the timer thread posts what=7 to the handler, which has no case for it and
        // passes it to the default branch.
        final Timer timer  = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(7);
            }
        }, 7000);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
