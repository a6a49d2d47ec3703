/*
 * Drives the picdump list in MainActivity over two stored picdumps, the first with one picture. It
 * checks the row texts, the dimming of opened picdumps and the counter that asks for a full-screen
 * ad. It also checks that rows come back when the fragment's view is rebuilt, and pull-to-refresh
 * with and without a network. Pull-down is simulated with raw touch events and a reflective end to
 * the spinner animation.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.net.DownloadService;
import de.lannedor.picdumps.ui.activities.MainActivity;
import de.lannedor.picdumps.ui.activities.OnlinePhotoViewActivity;
import de.lannedor.picdumps.ui.fragments.PicdumpsListFragment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PicdumpsListTest {
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        DataSource.saveRawData(RuntimeEnvironment.getApplication(), Arrays.asList(
                TestData.picdump("new", "12.12.2026 18:30", "http://localhost:1/a.png"),
                TestData.picdump("old", "05.12.2026 18:30")));
        // The counter is static and survives between tests, so it is reset before the activity
        // counts any opening.
        PicdumpsListFragment.sViewedPicdumps = 0;
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the service started at launch off the queue, so the refresh tests see only the one
        // the pull-down starts.
        shadowOf(mActivity).getNextStartedService();
        mList = (ListView) mActivity.findViewById(R.id.main_activity_list);
    }

    @Test
    public void rowsShowNameAndDateAndOpenedOnesAreDimmed() {
        View row = mList.getChildAt(1);
        assertEquals("Picdump old", ((TextView) row.findViewById(R.id.tv_picdump_partner_name)).getText().toString());
        // The date row shows the weekday, the date and the provider's host without scheme or
        // trailing slash.
        assertEquals("Sat, 05.12.2026 (old.example)",
                ((TextView) row.findViewById(R.id.tv_picdump_partner_date)).getText().toString());

        mList.performItemClick(row, 1, 1);
        shadowOf(mActivity.getMainLooper()).idle();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OnlinePhotoViewActivity.class.getName(), opened.getComponent().getClassName());
        Picdump picdump = Parcels.unwrap(opened.getParcelableExtra("intent.extra.picdump"));
        assertEquals("old", picdump.id);
        // Opening row 1 stores its id as true in the prefs file, and that row is dimmed to half
        // opacity while row 0 stays opaque.
        assertEquals(0.5f, mList.getChildAt(1).getAlpha(), 0f);
        assertEquals(1f, mList.getChildAt(0).getAlpha(), 0f);
        assertTrue(mActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("old", false));
    }

    @Test
    public void everyFourthOpeningAsksForTheFullScreenAd() {
        for (int i = 1; i <= 4; i++) {
            mList.performItemClick(mList.getChildAt(0), 0, 0);
            // The counter wraps to 0 on the fourth opening, so the values run 1, 2, 3, 0, the
            // point at which the ad is asked for.
            assertEquals(i % 4, PicdumpsListFragment.sViewedPicdumps);
        }
    }

    @Test
    public void rowsAreShownAgainWhenTheListsViewIsRebuilt() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment list = fm.findFragmentById(android.R.id.content);
        // Detach destroys the fragment's view and attach builds a new one, so the rows must come
        // back without any new download or broadcast.
        fm.beginTransaction().detach(list).commitNow();
        fm.beginTransaction().attach(list).commitNow();
        mList = (ListView) mActivity.findViewById(R.id.main_activity_list);
        assertEquals(2, mList.getAdapter().getCount());
    }

    private SwipeRefreshLayout pullDown() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mActivity.findViewById(R.id.event_list_swipe_refresh);
        long time = SystemClock.uptimeMillis();
        // The gesture starts near the top and moves down in steps of 100 pixels to 850, far enough
        // to pass the refresh distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 850; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 850, 0));
        // Robolectric draws no frames, so the end of the spinner's animation, which calls the
        // refresh listener, is signalled by hand.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                // onAnimationEnd is protected on View, so reflection is needed to call it.
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(swipe.getChildAt(i));
            }
        }
        shadowOf(mActivity.getMainLooper()).idle();
        return swipe;
    }

    @Test
    public void pullToRefreshDownloadsAndSpinsUntilTheListReloads() throws Exception {
        SwipeRefreshLayout swipe = pullDown();
        Intent service = shadowOf(mActivity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The spinner stays on while the download runs.
        assertTrue(swipe.isRefreshing());

        DataSource.saveRawData(mActivity, Arrays.asList(TestData.picdump("only", "13.12.2026 18:30")));
        mActivity.sendBroadcast(new Intent(DownloadService.ACTION_DOWNLOAD_FINISHED));
        shadowOf(mActivity.getMainLooper()).idle();
        // While the loader works in the background, the list and its adapter agree on the rows.
        for (int i = 0; i < 100 && shadowOf(mActivity.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertEquals(mList.getCount(), mList.getAdapter().getCount());
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getCount() == 1;
            }
        });
        // One more second of looper time lets the spinner stop after the reload.
        shadowOf(mActivity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshOfflineShowsErrorAndStartsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkConnectivityManager reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = pullDown();
        // Offline, the pull starts no service, stops the spinner and shows an alert with gen_error
        // as its title and the no-connection text as its message.
        assertNull(shadowOf(mActivity).getNextStartedService());
        assertFalse(swipe.isRefreshing());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(mActivity.getString(R.string.gen_error), dialog.getTitle());
        assertEquals(mActivity.getString(R.string.error_no_mobile_connection), dialog.getMessage());
    }
}
