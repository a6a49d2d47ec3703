/*
 * Runs DownloadService against a local MockWebServer, which the service reaches through the
 * picdumps.endpoint system property. It then checks the broadcast the service sends and what
 * DataSource stores. One test serves a feed with two providers and checks that all picdumps are
 * merged and ordered newest first. The other answers with HTTP 500 and checks that the error
 * broadcast leaves earlier data in place.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.net.DownloadService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private MockWebServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = new MockWebServer();
        mServer.start();
        // Set before the service is built, since the service's request has to reach this server
        // for takeRequest to see it.
        System.setProperty("picdumps.endpoint", "http://" + mServer.getHostName() + ":" + mServer.getPort());
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private String download() throws Exception {
        // startCommand runs the service's start path as the system would after startService; the
        // work ends later, so the helper waits for a broadcast.
        Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1);
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(mApp).getBroadcastIntents().isEmpty();
            }
        });
        // The first request the server saw must ask for the feed path.
        assertEquals("/picdumps/picdumps.json", mServer.takeRequest().getPath());
        return shadowOf(mApp).getBroadcastIntents().get(0).getAction();
    }

    @Test
    public void storesEveryProvidersPicdumpsNewestFirst() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"anbieter\": ["
                + "{\"name\": \"one\", \"picdumps\": ["
                + "{\"id\": \"old\", \"name\": \"Old\", \"provider\": \"http://one.example/\", \"dateV2\": \"01.12.2026 08:00\","
                + " \"pics\": [{\"text\": \"first\", \"url\": \"http://one.example/1.png\"}]},"
                + "{\"id\": \"new\", \"name\": \"New\", \"provider\": \"http://one.example/\", \"dateV2\": \"14.12.2026 08:00\", \"pics\": []}]},"
                + "{\"name\": \"two\", \"picdumps\": ["
                + "{\"id\": \"mid\", \"name\": \"Mid\", \"provider\": \"http://two.example/\", \"dateV2\": \"07.12.2026 20:30\", \"pics\": []}]}]}"));

        assertEquals(DownloadService.ACTION_DOWNLOAD_FINISHED, download());
        // Expected order, newest first across providers: New from provider one, then mid from
        // provider two, then Old from provider one, so the providers' lists are merged rather than
        // appended.
        List<Picdump> stored = DataSource.getPicdumpsPartner(mApp);
        assertEquals(3, stored.size());
        assertEquals("New", stored.get(0).name);
        assertEquals("mid", stored.get(1).id);
        assertEquals("http://two.example/", stored.get(1).provider);
        // The date is compared with one parsed from the same string by TestData, so the check
        // covers dateV2 without fixing how a date is represented.
        assertEquals(TestData.picdump("x", "07.12.2026 20:30").date, stored.get(1).date);
        assertEquals("http://one.example/1.png", stored.get(2).pics.get(0).url);
        assertEquals("first", stored.get(2).pics.get(0).text);
    }

    @Test
    public void httpErrorBroadcastsErrorAndKeepsStoredList() throws Exception {
        DataSource.saveRawData(mApp, Arrays.asList(TestData.picdump("kept", "01.01.2026 10:00")));
        mServer.enqueue(new MockResponse().setResponseCode(500));

        assertEquals(DownloadService.ACTION_DOWNLOAD_ERROR, download());
        assertEquals("kept", DataSource.getPicdumpsPartner(mApp).get(0).id);
    }
}
