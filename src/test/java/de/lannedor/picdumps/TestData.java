/*
 * Builds Picdump fixtures and offers polling waits for the tests. idleUntil is the core, and
 * waitForToast and waitForDialogToGo only wrap a condition around it. Each round advances the main
 * looper's clock by 10 ms, checks the condition, and then sleeps 10 ms of real time so that other
 * threads can make progress.
 */
package de.lannedor.picdumps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.data.PicdumpUrl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picdumps for the tests, and waits that run the main looper while background threads work.
 */
public class TestData {

    public static Picdump picdump(String id, String date, String... urls) throws Exception {
        Picdump picdump = new Picdump();
        picdump.id = id;
        picdump.name = "Picdump " + id;
        picdump.provider = "http://" + id + ".example/";
        // The date must match dd.MM.yyyy HH:mm, for example "05.03.2016 14:30", and is read in the
        // default time zone; text that cannot be parsed throws ParseException.
        picdump.date = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(date);
        picdump.pics = new ArrayList<>();
        for (String url : urls) {
            PicdumpUrl pic = new PicdumpUrl();
            pic.text = "caption of " + url;
            pic.url = url;
            picdump.pics.add(pic);
        }
        return picdump;
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds run, so about 10 s of looper time plus about 10 s of real sleep pass
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Advancing the clock lets the delayed messages of background loopers run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    public static void waitForToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that a newer one has
                // replaced no longer counts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForDialogToGo() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A dialog must have been shown first: with none, getLatestDialog gives null and
                // this call throws out of idleUntil.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }
}
