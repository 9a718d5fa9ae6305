/*
 * Robolectric tests that start MainActivity, move its pager and drive the tab fragments through
 * broadcasts, WebViewClient callbacks and touch events. They then check each tab's XRefreshView
 * spinner, loaded URL and kept refresh time. The helpers share the controller, activity and pager
 * set in start(). Helpers that cause posted work idle the main looper afterwards, so that posted
 * refreshes and broadcast deliveries have run before any assertion. TABS, PAGES and REFRESHES are
 * parallel arrays indexed by pager position.
 */
package cn.com.velvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.andview.refreshview.XRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.velvatec.fragment.TabCatePagerFragment;
import cn.com.velvatec.fragment.TabHomePagerFragment;
import cn.com.velvatec.fragment.TabMePagerFragment;
import cn.com.velvatec.fragment.TabMessagePagerFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order must follow MainActivity's getItem, since tab() matches the fragment at a position by
     * this class.
     */
    private static final Class<?>[] TABS = {TabHomePagerFragment.class, TabCatePagerFragment.class,
            TabMessagePagerFragment.class, TabMePagerFragment.class};
    /**
     * Only the path is checked, with contains, so the host part of each tab's URL does not matter.
     */
    private static final String[] PAGES = {"/daren/daren.html", "/question/questionList.html",
            "/me/messages.html", "/me/me.html"};
    private static final String[] REFRESHES = {"TAB_HOME_REFRESH", "TAB_CATE_REFRESH",
            "TAB_MESSAGE_REFRESH", "TAB_ME_REFRESH"};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the pager and its first
        // pages exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.view_pager);
        // Runs the refresh that each XRefreshView posts on its first layout.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        activity.sendBroadcast(new Intent(action));
        idle();
    }

    private Fragment tab(int position) {
        pager.setCurrentItem(position, false);
        idle();
        // Found by class, which works because each tab class appears once; a page the pager has
        // not made fails with the AssertionError below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == TABS[position]) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private XRefreshView refreshView(int position) {
        return tab(position).getView().findViewById(R.id.xRefresh_view);
    }

    private WebView webView(XRefreshView refreshView) {
        // Index 0 is the spinner that XRefreshView adds in its constructor, so the layout's first
        // child, at index 1, is taken as the web view.
        return (WebView) refreshView.getChildAt(1);
    }

    private static boolean spinning(XRefreshView refreshView) {
        // The stub shows the spinner from startRefresh until stopRefresh.
        return refreshView.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Ends the running refreshes and blanks the tab's page, so that a reload shows. */
    private void stopAndBlank(XRefreshView refreshView) {
        // LOGIN_COMPLETE stops every tab's refresh. Blanking then lets a later check for the tab's
        // path prove a fresh load.
        send("LOGIN_COMPLETE");
        webView(refreshView).loadUrl("about:blank");
    }

    private String loaded(XRefreshView refreshView) {
        return shadowOf(webView(refreshView)).getLastLoadedUrl();
    }

    private boolean pull(XRefreshView refreshView, float distance) {
        // Pulls from y 10 to 10 plus distance. A pull of 20 falls short of 80dp at any density of
        // at least 0.25, and 300 passes it at any density up to 3.75.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
        idle();
        return spinning(refreshView);
    }

    @Test
    public void startShowsTheFourTabsInOrder() {
        assertEquals(TABS.length, pager.getAdapter().getCount());
        for (int position = 0; position < TABS.length; position++) {
            assertEquals(TABS[position], tab(position).getClass());
        }
    }

    @Test
    public void eachTabRefreshesByItselfOnOpeningAndLoadsItsPage() {
        for (int position = 0; position < TABS.length; position++) {
            XRefreshView refreshView = refreshView(position);
            // A spinner at first opening shows the auto-refresh ran, and the page path shows that
            // its onRefresh loaded the page.
            assertTrue(spinning(refreshView));
            assertTrue(loaded(refreshView).contains(PAGES[position]));
            assertTrue(webView(refreshView).getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void meTabReloadsOnEveryResume() {
        XRefreshView me = refreshView(3);
        webView(me).loadUrl("about:blank");
        // Pausing and resuming reaches the Me tab's resume, which must load its page again over
        // the blank.
        controller.pause().resume();
        assertTrue(loaded(me).contains(PAGES[3]));
    }

    @Test
    public void pageFinishedOrFailedStopsTheSpinnersAndKeepsTheTime() throws InterruptedException {
        XRefreshView home = refreshView(0);
        XRefreshView cate = refreshView(1);
        WebView webView = webView(home);
        // The client is called directly because Robolectric's WebView loads nothing. Its
        // LOGIN_COMPLETE broadcast must stop both the home and the category spinners.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(home));
        idle();
        assertFalse(spinning(home));
        assertFalse(spinning(cate));
        // The category fragment must copy the stop time into its static lastRefreshTime.
        assertEquals(TabCatePagerFragment.lastRefreshTime, cate.getLastRefreshTime());
        long finished = home.getLastRefreshTime();

        send("TAB_HOME_REFRESH");
        assertTrue(spinning(home));
        // Lets the clock move on, so that the error's stop time is strictly later than finished.
        Thread.sleep(5);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP,
                "host lookup", loaded(home));
        idle();
        assertFalse(spinning(home));
        assertTrue(home.getLastRefreshTime() > finished);
    }

    @Test
    public void refreshBroadcastsStartARefreshThatReloadsThePage() {
        for (int position = 0; position < TABS.length; position++) {
            XRefreshView refreshView = refreshView(position);
            // Each tab refreshes on its own action and on LOGIN_SUCCEED. stopAndBlank runs first
            // because startRefresh does nothing while a refresh is running, which would let an
            // older spin pass the check.
            for (String action : new String[] {REFRESHES[position], "LOGIN_SUCCEED"}) {
                stopAndBlank(refreshView);
                send(action);
                assertTrue(action, spinning(refreshView));
                assertTrue(action, loaded(refreshView).contains(PAGES[position]));
            }
        }
        XRefreshView me = refreshView(3);
        // Only the Me tab also refreshes on logout and on registration; here only its spinner is
        // checked.
        for (String action : new String[] {"LOGIN_LOGOUT", "REGIST_SUCCESS"}) {
            send("LOGIN_COMPLETE");
            send(action);
            assertTrue(action, spinning(me));
        }
    }

    @Test
    public void anotherTabsRefreshAndLogoutLeaveTheHomeTabAlone() {
        XRefreshView home = refreshView(0);
        stopAndBlank(home);
        // After another tab's refresh or a logout, the home tab must stay stopped and keep its
        // blank page.
        for (String action : new String[] {"TAB_CATE_REFRESH", "LOGIN_LOGOUT"}) {
            send(action);
            assertFalse(action, spinning(home));
        }
        assertEquals("about:blank", loaded(home));
    }

    @Test
    public void aLongPullRefreshesAndAShortOneDoesNot() {
        XRefreshView home = refreshView(0);
        stopAndBlank(home);
        assertFalse(pull(home, 20));
        assertTrue(pull(home, 300));
        assertTrue(loaded(home).contains(PAGES[0]));
    }

    @Test
    public void aRemadeTabViewGetsTheKeptTimeBack() {
        XRefreshView home = refreshView(0);
        // Stops the first refresh so the view holds a real time.
        send("NETWORK_FAIL");
        long kept = home.getLastRefreshTime();
        // With the default off-screen limit of one, showing position 3 detaches position 0 and
        // destroys its view. Going back to position 0 then builds a new XRefreshView.
        tab(3);
        XRefreshView remade = refreshView(0);
        assertNotSame(home, remade);
        // The new view must get the time from restoreLastRefreshTime.
        assertEquals(kept, remade.getLastRefreshTime());
    }

    @Test
    public void closingUnregistersEveryTabsReceiver() {
        // Positions 0 and 1 exist from the start, and this makes 2 and 3. The detached home
        // fragment must still hold its receiver, so four are counted.
        tab(3);
        assertEquals(TABS.length, innerReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, innerReceivers());
    }

    @Test
    public void closingBeforeATabsFirstRefreshStillClosesEveryTab() {
        // The Message and Me tabs are made here, and closed before their first refresh has run.
        pager.setCurrentItem(3, false);
        // Nothing idles before destroy, so the refreshes posted for tabs 2 and 3 never run, yet
        // all receivers must be gone.
        controller.pause().stop().destroy();
        assertEquals(0, innerReceivers());
    }

    private long innerReceivers() {
        // Counts registered receivers whose class name contains InnerReceiver, one per tab
        // fragment.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver.getClass().getName().contains("InnerReceiver"))
                .count();
    }
}
