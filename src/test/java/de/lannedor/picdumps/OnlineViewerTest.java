/*
 * Runs OnlinePhotoViewActivity on three pictures served by a MockWebServer whose dispatcher
 * returns the file named by the request path, or 404. The viewer opens at page 1. The tests check
 * captions and the provider link, saving the shown picture to the favorites before and after it
 * has loaded, and sharing. picture and assertShared are static so FavoritesTest reuses them for
 * its own files and shares.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.ui.activities.OnlinePhotoViewActivity;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineViewerTest {
    private MockWebServer mServer;
    private OnlinePhotoViewActivity mActivity;
    private ViewPager mPager;

    /**
     * The pictures of the backend stand-in.
     */
    public static byte[] picture(String name) throws Exception {
        // The relative path is resolved against the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/backend/picdumps", name));
    }

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The request path starts with a slash, so substring(1) leaves the file name:
                    // /red.gif gives red.gif.
                    return new MockResponse().setBody(new Buffer().write(picture(request.getPath().substring(1))));
                } catch (Exception e) {
                    // A missing file makes picture throw, which becomes a 404 response instead of
                    // an error on the server thread.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        mServer.start();
        Picdump picdump = TestData.picdump("viewer", "01.12.2026 10:00", mServer.getUrl("/blue.png").toString(),
                mServer.getUrl("/orange.png").toString(), mServer.getUrl("/red.gif").toString());
        // The first picture gets an empty caption so page 0 can be checked to hide its caption
        // view.
        picdump.pics.get(0).text = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlinePhotoViewActivity.class);
        intent.putExtra("intent.extra.picdump", Parcels.wrap(picdump));
        // Starting at 1 rather than 0 shows that the start position is honoured.
        intent.putExtra("intent.extra.cur.pos", 1);
        mActivity = Robolectric.buildActivity(OnlinePhotoViewActivity.class, intent).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.picdump_pager);
    }

    @After
    public void tearDown() throws Exception {
        ProgressUtils.dismissProgressDialog();
        mServer.shutdown();
    }

    private void waitForPicture(final int position) throws Exception {
        // A page counts as loaded once its ImageView holds a BitmapDrawable; pages are found
        // through their position tag.
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = mPager.findViewWithTag(position);
                return ((ImageView) page.findViewById(R.id.photoview)).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void showsStartPageWithCaptionAndOpensProvider() {
        assertEquals(1, mPager.getCurrentItem());
        TextView caption = (TextView) mPager.findViewWithTag(1).findViewById(R.id.picdump_text);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("caption of " + mServer.getUrl("/orange.png"), caption.getText().toString());
        // Page 1 shows its caption, while page 0, whose caption was emptied, hides its text view.
        assertEquals(View.GONE, mPager.findViewWithTag(0).findViewById(R.id.picdump_text).getVisibility());

        TextView provider = (TextView) mActivity.findViewById(R.id.picdump_pager_provider_adress);
        // The provider is shown without its scheme, but a tap opens the full address in an
        // ACTION_VIEW intent.
        assertEquals("viewer.example/", provider.getText().toString());
        provider.performClick();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://viewer.example/"), browser.getData());
    }

    @Test
    public void saveWritesShownPictureAsPngAndFetchesGifAgain() throws Exception {
        // Page 1 is saved only after its picture has loaded, because saving earlier fails, as the
        // next test shows.
        waitForPicture(1);
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestData.waitForToast(mActivity.getString(R.string.successfully_saved));
        List<File> favorites = DataSource.getFavoritesFiles(mActivity);
        assertEquals(1, favorites.size());
        // Only the extension and a non-empty size are checked, since the png is written from the
        // shown picture rather than copied from the server.
        assertTrue(favorites.get(0).getName().endsWith(".png"));
        assertTrue(favorites.get(0).length() > 0);

        // The gif page is saved without waiting, because a gif is fetched from the server again
        // and must match the served bytes exactly.
        mPager.setCurrentItem(2);
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No toast is awaited here, so the count of files is what shows the second save
                // has ended.
                return DataSource.getFavoritesFiles(mActivity).size() == 2;
            }
        });
        for (File file : DataSource.getFavoritesFiles(mActivity)) {
            if (file.getName().endsWith(".gif")) {
                assertArrayEquals(picture("red.gif"), Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void saveBeforeThePictureHasLoadedReportsAnError() throws Exception {
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        // Saving before the picture has loaded must toast, close the dialog and write no file.
        TestData.waitForToast("error");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, DataSource.getFavoritesFiles(mActivity).size());
    }

    /**
     * Checks the chooser that a share started: an ACTION_SEND of the given type with a readable
     * file holding the given bytes, and the progress dialog going.
     */
    public static void assertShared(final Context activity, String type, byte[] content) throws Exception {
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The stream is a file Uri, so its path names the cached copy the share made.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.canRead());
        if (content != null) {
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        } else {
            assertTrue(file.length() > 0);
        }
        // The share thread dismisses the dialog just after it has started the chooser.
        TestData.waitForDialogToGo();
    }

    @Test
    public void shareSendsShownPictureAsFile() throws Exception {
        // The gif page is shared, so the copy must equal the served red.gif byte for byte.
        mPager.setCurrentItem(2);
        shadowOf(mActivity).clickMenuItem(R.id.action_share);
        assertShared(mActivity, "image/gif", picture("red.gif"));
    }
}
