/*
 * Drives the favorites screen of MainActivity over two pictures written into the app's imageDir, a
 * png and a gif. The tests open the local viewer and get back the page last shown. They share and
 * delete rows through the context menu, including a row whose file has been removed from disk, and
 * delete from the viewer until no picture is left. mFiles keeps the order DataSource reports, so
 * tests look up which index holds which extension instead of assuming one.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.ui.activities.LocalPhotoViewActivity;
import de.lannedor.picdumps.ui.activities.MainActivity;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private MainActivity mActivity;
    private ListView mList;
    private List<File> mFiles;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch leaves a progress dialog up; removing it means later waits for a dialog to go
        // only see the share or delete dialog.
        ProgressUtils.dismissProgressDialog();
        File dir = new ContextWrapper(mActivity).getDir("imageDir", Context.MODE_PRIVATE);
        Files.write(new File(dir, "picdump_1.png").toPath(), OnlineViewerTest.picture("blue.png"));
        Files.write(new File(dir, "picdump_2.gif").toPath(), OnlineViewerTest.picture("red.gif"));
        // Taken after both files are written, so it lists them both.
        mFiles = DataSource.getFavoritesFiles(mActivity);
        shadowOf(mActivity).clickMenuItem(R.id.nav_favorites);
        // The fragment replace is committed asynchronously, so the looper must run before the list
        // view exists.
        shadowOf(mActivity.getMainLooper()).idle();
        mList = (ListView) mActivity.findViewById(R.id.picdump_list);
    }

    @After
    public void tearDown() {
        ProgressUtils.dismissProgressDialog();
    }

    private Intent tap(int position) {
        mList.performItemClick(mList.getChildAt(position), position, position);
        // The viewer is started for a result, which is what lets receiveResult later feed the
        // position back.
        return shadowOf(mActivity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void tapOpensViewerAndBackSelectsThePageLastShown() {
        assertEquals(2, mList.getChildCount());
        Intent viewer = tap(0);
        assertEquals(LocalPhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        LocalPhotoViewActivity local = Robolectric.buildActivity(LocalPhotoViewActivity.class, viewer).setup().get();
        ViewPager pager = (ViewPager) local.findViewById(R.id.picdump_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        local.onBackPressed();
        assertTrue(local.isFinishing());
        Intent result = shadowOf(local).getResultIntent();
        // setCurrentItem(1) fired onPageSelected, so back returns 1 under the same key the viewer
        // was started with.
        assertEquals(1, result.getIntExtra("intent.extra.cur.pos", -1));

        shadowOf(mActivity).receiveResult(viewer, Activity.RESULT_OK, result);
        shadowOf(mActivity.getMainLooper()).idle();
        assertEquals(2, mList.getAdapter().getCount());
        // The returned position 1 becomes the list's selection, and the list still holds both
        // rows.
        assertEquals(1, mList.getSelectedItemPosition());
    }

    private void selectContextItem(int id, final int position) {
        // No real context menu is opened, so the item carries the AdapterContextMenuInfo the
        // fragment reads to find the row.
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(mList.getChildAt(position), position, position);
            }
        };
        mActivity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    @Test
    public void contextMenuSharesAndDeletesTheRowsFile() throws Exception {
        // Shared while the row still shows its placeholder.
        int png = mFiles.get(0).getName().endsWith(".png") ? 0 : 1;
        selectContextItem(R.id.action_share, png);
        // The png row is shared as image/jpeg; with null content only a non-empty readable file is
        // required, not bytes equal to the png on disk.
        OnlineViewerTest.assertShared(mActivity, "image/jpeg", null);

        // 1 - png picks the other row, the gif.
        selectContextItem(R.id.action_delete, 1 - png);
        TestData.waitForToast(mActivity.getString(R.string.successfully_deleted));
        assertFalse(mFiles.get(1 - png).exists());
        assertEquals(1, mList.getAdapter().getCount());
    }

    @Test
    public void contextMenuOnARowWhoseFileIsGoneEndsTheDialog() throws Exception {
        int gif = mFiles.get(0).getName().endsWith(".gif") ? 0 : 1;
        // The file is gone from disk but its row is still listed, so both share and delete meet a
        // missing file.
        assertTrue(mFiles.get(gif).delete());
        selectContextItem(R.id.action_share, gif);
        TestData.waitForToast(mActivity.getString(R.string.gen_error));
        // The error path must also dismiss the progress dialog, which otherwise would stay up
        // because it cannot be cancelled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        selectContextItem(R.id.action_delete, gif);
        TestData.waitForDialogToGo();
    }

    @Test
    public void localViewerSharesAndDeletesUntilNoneIsLeft() throws Exception {
        // tap(1) opens the viewer on the file at mFiles.get(1).
        LocalPhotoViewActivity local = Robolectric.buildActivity(LocalPhotoViewActivity.class, tap(1)).setup().get();
        ViewPager pager = (ViewPager) local.findViewById(R.id.picdump_pager);
        File shown = mFiles.get(1);
        shadowOf(local).clickMenuItem(R.id.action_share);
        OnlineViewerTest.assertShared(local, shown.getName().endsWith(".gif") ? "image/gif" : "image/*",
                Files.readAllBytes(shown.toPath()));

        shadowOf(local).clickMenuItem(R.id.action_delete);
        TestData.waitForToast(local.getString(R.string.successfully_deleted));
        assertFalse(shown.exists());
        assertEquals(1, pager.getAdapter().getCount());
        // One picture remains, so the viewer stays open.
        assertFalse(local.isFinishing());

        // Cleared so the second wait cannot match the first deletion's toast.
        ShadowToast.reset();
        shadowOf(local).clickMenuItem(R.id.action_delete);
        TestData.waitForToast(local.getString(R.string.successfully_deleted));
        assertFalse(mFiles.get(0).exists());
        // Deleting the last picture finishes the viewer with page 0 as its result.
        assertTrue(local.isFinishing());
        assertEquals(0, shadowOf(local).getResultIntent().getIntExtra("intent.extra.cur.pos", -1));
    }
}
