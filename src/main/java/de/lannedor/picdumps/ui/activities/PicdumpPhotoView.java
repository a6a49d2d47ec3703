/*
 * Base for the picture viewers: it reads a parceled Picdump and a start index from the launching
 * intent and lets subclasses build the pager in init. The selected page is tracked in mPosition,
 * and on back it is returned as the result so the caller can select it again. shareImage copies a
 * picture into the cache on a background thread and opens a share chooser, with the shared
 * progress dialog up meanwhile.
 */
package de.lannedor.picdumps.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.utils.FileDownloader;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;

import org.parceler.Parcels;

/**
 * Base of the viewers: pages through the pictures of the picdump in "intent.extra.picdump",
 * starting at "intent.extra.cur.pos", and reports the page last shown back under that key.
 */
public abstract class PicdumpPhotoView extends Activity {
    protected ViewPager mViewPager;
    protected int mPosition;
    protected Picdump mPicdump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picdump_pager);
        mPicdump = Parcels.unwrap(getIntent().getParcelableExtra("intent.extra.picdump"));
        // Without the extra, the viewer starts at page 0.
        mPosition = getIntent().getIntExtra("intent.extra.cur.pos", 0);
        // init runs after both fields are set, so overrides can use mPicdump and mPosition;
        // mViewPager and the page listener exist only once this base init has run.
        init();
    }

    protected void init() {
        mViewPager = (ViewPager) findViewById(R.id.picdump_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("intent.extra.cur.pos", mPosition);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would receive no position.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Shares the picture at a URL or a local path through a chooser. It is copied into the cache
     * dir first, so the chooser receives a local file Uri.
     */
    protected void shareImage(final String image) {
        ProgressUtils.showIsProcessing(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean gif = image.endsWith("gif");
                // Every share reuses one of these two cache names, so it overwrites the previous
                // shared file of that kind.
                File file = new File(getCacheDir(), gif ? "picdump.gif" : "picdump.png");
                // A local path is turned into a file: URL, so FileDownloader can read it through
                // URL.openStream just like a web address.
                String url = image.startsWith("http") ? image : Uri.fromFile(new File(image)).toString();
                if (FileDownloader.downloadFile(url, file)) {
                    // Readable by all, so the receiving app can open the file Uri.
                    file.setReadable(true, false);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(gif ? "image/gif" : "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(intent, "Share Image"));
                }
                ProgressUtils.dismissProgressDialog();
            }
        }).start();
    }
}
