/*
 * Hosts a web page in a pull-to-refresh container whose refreshes are started and stopped by
 * broadcasts. Each refresh calls onRefresh, which reloads the page and, on the first call,
 * registers InnerReceiver with the activity. LOGIN_COMPLETE and NETWORK_FAIL end the current
 * refresh and record its time. LOGIN_SUCCEED and TAB_HOME_REFRESH start another refresh. The
 * recorded time is static, so a view built later shows it again.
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

public class TabHomePagerFragment extends Fragment {
    private BroadcastReceiver receiver;
    private VelvaTecWebView webView;
    /**
     * Private and static: it is shared by every instance of this fragment, survives view
     * recreation, and is visible only inside this class.
     */
    private static long lastRefreshTime;
    private String url = "http://www.tabapp.example/static/newweb/app/daren/daren.html?AndroidVersion=2.0";
    private XRefreshView xRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.tab_home_pager_fragment,null);
        webView = view.findViewById(R.id.web_tab_home_pager);
        xRefreshView = view.findViewById(R.id.xRefresh_view);
        // Lets a refresh begin without a user pull. The page load and the receiver registration
        // happen only in onRefresh, so a refresh is what first fills the page.
        xRefreshView.setAutoRefresh(true);
        // Hands the saved time back to the new container; it is still 0 if no refresh has finished
        // yet.
        xRefreshView.restoreLastRefreshTime(lastRefreshTime);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Every refresh reloads the page. The refresh then stays active until the receiver
                // calls stopRefresh on a LOGIN_COMPLETE or NETWORK_FAIL broadcast.
                webView.SetupView(url,webView);
                // Register only once; onDestroy unregisters this single receiver
                if (receiver == null) {
                    receiver = new InnerReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("LOGIN_COMPLETE");
                    intentFilter.addAction("NETWORK_FAIL");
                    intentFilter.addAction("LOGIN_SUCCEED");
                    intentFilter.addAction("TAB_HOME_REFRESH");
                    // The activity holds the registration, which is why onDestroy unregisters with
                    // getActivity().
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
            if ("LOGIN_COMPLETE".equals(action)){
                // Stops the refresh and stores its time in the static field for the next
                // onCreateView.
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            } else if ("LOGIN_SUCCEED".equals(action)){
                // Starts a refresh, which in turn calls onRefresh and reloads the page.
                xRefreshView.startRefresh();
            }else if ("NETWORK_FAIL".equals(action)){
                xRefreshView.stopRefresh();
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            } else if ("LOGIN_LOGOUT".equals(action)){
                xRefreshView.startRefresh();
            }else if ("TAB_HOME_REFRESH".equals(action)){
                xRefreshView.startRefresh();
            }
        }
    }

}
