/*
 * Shows a remote web page inside a pull-to-refresh container and drives its refresh cycle from
 * app-wide broadcasts. A refresh runs onRefresh, which reloads the page and, on the first refresh,
 * registers InnerReceiver on the hosting activity. The receiver ends the refresh on LOGIN_COMPLETE
 * or NETWORK_FAIL and starts a new one on LOGIN_SUCCEED or TAB_CATE_REFRESH. The time of the last
 * finished refresh is kept in a static field, so a recreated view can restore it.
 */
package cn.com.velvatec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.velvatec.ui.R;
import cn.com.velvatec.utils.VelvaTecWebView;

import com.andview.refreshview.XRefreshView;

public class TabCatePagerFragment extends Fragment {
    private BroadcastReceiver receiver;
    private VelvaTecWebView webView;
    /**
     * Static, so it outlives both this view and this fragment instance; the receiver writes it
     * when a refresh ends, and onCreateView reads it back.
     */
    public static long lastRefreshTime;
    private String url = "http://www.tabapp.example/static/newweb/app/question/questionList.html?opennewwindow=false&AndroidVersion=2.0";
    private XRefreshView xRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.tab_cate_pager_fragment,null);
        webView = view.findViewById(R.id.web_tab_cate_pager);
        xRefreshView = view.findViewById(R.id.xRefresh_view);
        // Lets the container start a refresh without a pull. The page is loaded only inside
        // onRefresh, so the receiver is registered only once a refresh has run.
        xRefreshView.setAutoRefresh(true);
        // Restores the time saved by an earlier view of this fragment; the field stays 0 until
        // some refresh has ended in this process.
        xRefreshView.restoreLastRefreshTime(lastRefreshTime);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Reloads the page on every refresh. No code here calls stopRefresh except the
                // receiver, so the refresh keeps running until a LOGIN_COMPLETE or NETWORK_FAIL
                // broadcast arrives.
                webView.SetupView(url,webView);
                // Register only once; onDestroy unregisters this single receiver
                if (receiver == null) {
                    receiver = new InnerReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("LOGIN_COMPLETE");
                    intentFilter.addAction("NETWORK_FAIL");
                    intentFilter.addAction("LOGIN_SUCCEED");
                    intentFilter.addAction("TAB_CATE_REFRESH");
                    // Registered on the activity, so onDestroy unregisters it through the same
                    // activity.
                    getActivity().registerReceiver(receiver,intentFilter);
                }
            }



            @Override
            public void onLoadMore(boolean isSilence) {

            }



            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private class InnerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Completion and network failure are handled the same way: end the refresh and keep
            // its time for the next view.
            if ("LOGIN_COMPLETE".equals(action)){
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            }else if ("LOGIN_SUCCEED".equals(action)){
                // A successful login or a TAB_CATE_REFRESH broadcast starts a new refresh, which
                // runs onRefresh again and reloads the page.
                xRefreshView.startRefresh();
            } else if ("NETWORK_FAIL".equals(action)){
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            } else if ("LOGIN_LOGOUT".equals(action)){
                xRefreshView.startRefresh();
            }else if ("TAB_CATE_REFRESH".equals(action)){
                xRefreshView.startRefresh();
            }
        }
    }
}
