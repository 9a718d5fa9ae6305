/*
 * Displays the web page for this tab in a pull-to-refresh container and reloads it both on refresh
 * and each time the fragment resumes. onRefresh reloads the page and, the first time it runs,
 * registers InnerReceiver on the activity. LOGIN_COMPLETE and NETWORK_FAIL stop the refresh and
 * save its time. LOGIN_SUCCEED, LOGIN_LOGOUT, REGIST_SUCCESS and TAB_ME_REFRESH each start a new
 * refresh. The saved time is static and is restored into every newly created view.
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

public class TabMePagerFragment extends Fragment {
    private BroadcastReceiver receiver;
    private VelvaTecWebView webView;
    /**
     * Static, so it is shared by all instances and survives view recreation. It is written when a
     * refresh ends and restored in onCreateView.
     */
    public static long lastRefreshTime;
    private String url = "http://www.tabapp.example/static/newweb/app/me/me.html?reloadonappear=true&opennewwindow=false&AndroidVersion=2.0";
    private XRefreshView xRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.tab_me_pager_fragment,null);
        webView = view.findViewById(R.id.web_tab_me_pager);
        xRefreshView = view.findViewById(R.id.xRefresh_view);
        // Allows a refresh to start without a pull. The receiver is registered only from
        // onRefresh, so broadcasts are ignored until a refresh has run.
        xRefreshView.setAutoRefresh(true);
        // Restores the time from a previous view; it stays 0 until a refresh has finished.
        xRefreshView.restoreLastRefreshTime(lastRefreshTime);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Reloads the page on every refresh. The refresh is stopped only by the receiver,
                // so without a LOGIN_COMPLETE or NETWORK_FAIL broadcast it keeps running.
                webView.SetupView(url, webView);
                // Register only once; onDestroy unregisters this single receiver
                if (receiver == null) {
                    receiver = new InnerReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("LOGIN_COMPLETE");
                    intentFilter.addAction("NETWORK_FAIL");
                    intentFilter.addAction("LOGIN_SUCCEED");
                    // This tab also listens for logout and registration, so any change in account
                    // state triggers a reload.
                    intentFilter.addAction("LOGIN_LOGOUT");
                    intentFilter.addAction("REGIST_SUCCESS");
                    intentFilter.addAction("TAB_ME_REFRESH");
                    // Bound to the activity; onDestroy must unregister it from the same activity.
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
    public void onResume() {
        super.onResume();
        // Reloads the page whenever the fragment resumes, whether or not a refresh is running. On
        // first display this runs after onCreateView, so the page is loaded even before any
        // refresh happens.
        webView.SetupView(url, webView);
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
            // Success and failure both end the refresh and store its time for the next view.
            if ("LOGIN_COMPLETE".equals(action)){
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            } else if ("NETWORK_FAIL".equals(action)){
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            } else if ("LOGIN_SUCCEED".equals(action)){
                // Each account or tab event starts a refresh, which calls onRefresh and reloads
                // the page.
                xRefreshView.startRefresh();
            } else if ("LOGIN_LOGOUT".equals(action)){
                xRefreshView.startRefresh();
            } else if ("REGIST_SUCCESS".equals(action)){
                xRefreshView.startRefresh();
            }else if ("TAB_ME_REFRESH".equals(action)){
                xRefreshView.startRefresh();
            }
        }
    }
}
