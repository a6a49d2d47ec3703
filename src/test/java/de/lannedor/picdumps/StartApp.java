/*
 * Runs the app's start inside Robolectric: the activity is set up, the service intent it asked for
 * is taken from its shadow and started by hand, since Robolectric records started services instead
 * of running them. The main looper is then driven through TestData.idleUntil until every list row
 * has a centre-cropped thumbnail. After that the decor view is drawn to a PNG, and each row's
 * partner name and date are printed.
 */
package de.lannedor.picdumps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.lannedor.picdumps.net.DownloadService;
import de.lannedor.picdumps.ui.activities.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the host: creates MainActivity as the launcher does, runs the
 * DownloadService that it started against the endpoint in picdumps.endpoint, waits until the list
 * and its thumbnails are shown, saves the window as target/start.png and prints the rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        final ListView list = (ListView) activity.findViewById(R.id.main_activity_list);
        TestData.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.img_picdump_thumbnail);
                    // A row whose thumbnail is not yet CENTER_CROP counts as not shown, so a
                    // single such row keeps the wait going.
                    if (thumbnail.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                        return false;
                    }
                }
                // With no rows the loop above passes without checking anything, so an empty list
                // must not count as done.
                return list.getChildCount() > 0;
            }
        });
        // Past Picasso's fade-in.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // FileNotFoundException is thrown.
        FileOutputStream out = new FileOutputStream("target/start.png");
        // The quality value 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println(activity.getTitle() + ", saved as target/start.png:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_picdump_partner_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_picdump_partner_date)).getText());
        }
    }
}
