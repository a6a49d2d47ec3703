/*
 * Fetches the picdump listing in the background and reports the outcome only through a broadcast
 * action. Each handled intent builds a Retrofit service from RestAdapterHelper and requests the
 * listing asynchronously. On success it merges every provider's picdumps into one sorted list and
 * has DataSource store it. Listeners can tell the outcomes apart only by the action, because the
 * broadcast carries no extras.
 */
package de.lannedor.picdumps.net;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import de.lannedor.picdumps.data.Data;
import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.data.Provider;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    public static final String ACTION_DOWNLOAD_ERROR = "action.download.error";

    public static final String ACTION_DOWNLOAD_FINISHED = "action.download.finished";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Start Download");
        // Both callbacks below set their action on this one intent before sending it.
        final Intent broadcast = new Intent();
        PicdumpService picdumpService = RestAdapterHelper.create().create(PicdumpService.class);
        picdumpService.getPicdumps(new Callback<Data>() {

            @Override
            public void success(Data data, Response response) {
                // Picdumps from all providers are merged and then ordered by Picdump's own
                // comparison, so the stored order does not depend on the order of providers.
                ArrayList<Picdump> picdumps = new ArrayList<>();
                for (Provider p : data.providers) {
                    for (Picdump pd : p.picdumps) {
                        picdumps.add(pd);
                    }
                }
                Collections.sort(picdumps);
                boolean saved = DataSource.saveRawData(DownloadService.this, picdumps);
                // A failed save is reported with the same action as a network failure.
                broadcast.setAction(saved ? ACTION_DOWNLOAD_FINISHED : ACTION_DOWNLOAD_ERROR);
                sendBroadcast(broadcast);
            }

            @Override
            public void failure(RetrofitError error) {
                broadcast.setAction(ACTION_DOWNLOAD_ERROR);
                sendBroadcast(broadcast);
            }
        });
    }
}
