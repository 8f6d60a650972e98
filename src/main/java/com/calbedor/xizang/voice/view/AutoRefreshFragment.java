/*
 * Holds list refreshes back until the fragment is selected. refresh() marks the fragment selected
 * and runs any pending refresh. The data-change callback marks a refresh as pending and runs it at
 * once only when the fragment is already selected. Destroying the view clears the selected flag,
 * so later changes wait for the next refresh().
 */
package com.calbedor.xizang.voice.view;

import android.support.v4.app.Fragment;

import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.XListView;

public class AutoRefreshFragment extends Fragment{

    protected XListView mListView;

    private boolean mIsSelected;
    private boolean mNeedToRefresh;

    public void refresh(){
        mIsSelected = true;
        if(mNeedToRefresh) {
            mListView.startRefresh();
            mNeedToRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        mIsSelected = false;
        super.onDestroyView();
    }

    public class AutoRefreshDataAsynCallback extends BaseDataAsynCallback {
        protected AutoRefreshDataAsynCallback() {
        }

        @Override
        public final void onDataChanged() {
            // A detached fragment ignores the change and records nothing as pending.
            if(getActivity() != null){
                mNeedToRefresh = true;
                if(mIsSelected){
                    mListView.startRefresh();
                    mNeedToRefresh = false;
                }
            }
        }
    }
}
