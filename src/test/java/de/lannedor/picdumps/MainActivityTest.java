/*
 * Checks MainActivity's first start and its menu switching, and how it handles the two download
 * broadcasts while the progress dialog from the start is still showing.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.net.DownloadService;
import de.lannedor.picdumps.ui.activities.MainActivity;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // The dialog is static and outlives each test's activity, so it is removed here for the
        // next test.
        ProgressUtils.dismissProgressDialog();
    }

    @Test
    public void startShowsListStartsDownloadAndSwitchesToFavorites() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title follows the fragment shown, so it tells which screen is up.
        assertEquals(activity.getString(R.string.nav_picdumps), activity.getTitle());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.nav_favorites);
        // The replace is committed asynchronously, so the looper runs before the title is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.nav_favorites), activity.getTitle());
        shadowOf(activity).clickMenuItem(R.id.nav_picdumps);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.nav_picdumps), activity.getTitle());
    }

    @Test
    public void finishedBroadcastDismissesDialogAndFillsList() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A dialog is already showing after setup, and the broadcast must dismiss it.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Storing two picdumps first gives the reload something to find, so the list should end
        // with 2 rows.
        DataSource.saveRawData(activity, Arrays.asList(TestData.picdump("a", "02.01.2026 10:00"),
                TestData.picdump("b", "01.01.2026 10:00")));
        activity.sendBroadcast(new Intent(DownloadService.ACTION_DOWNLOAD_FINISHED));
        final ListView list = (ListView) activity.findViewById(R.id.main_activity_list);
        // The reload completes off the main thread, so the check repeats until the adapter reports
        // both rows.
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorBroadcastDismissesDialogAndTellsUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // An error closes the dialog and shows the gen_error toast even though nothing was stored.
        activity.sendBroadcast(new Intent(DownloadService.ACTION_DOWNLOAD_ERROR));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.gen_error), ShadowToast.getTextOfLatestToast());
    }
}
