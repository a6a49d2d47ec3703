/*
 * Pages through the pictures of one online picdump by URL and lets the user share the current
 * picture's URL or save the picture into app-private storage. GIFs are shown with Glide and saved
 * by downloading their URL again. Other pictures load through a Picasso Target that also records
 * each bitmap in mBitmaps by page position, and saving such a picture writes that recorded bitmap
 * as PNG. The provider address is shown above the pager and opens in a browser when tapped.
 * mPosition from the base class selects the picture that share and save act on.
 */
package de.lannedor.picdumps.ui.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.utils.FileDownloader;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

public class OnlinePhotoViewActivity extends PicdumpPhotoView {

    private TextView mProviderTextView;
    /**
     * Bitmaps of pages the pager currently holds, keyed by page position; filled by the Picasso
     * target, emptied by destroyItem and read by the save thread.
     */
    private HashMap<Integer, Bitmap> mBitmaps;

    @Override
    protected void init() {
        super.init();
        // Must exist before the adapter is set, because page loads put bitmaps into it.
        mBitmaps = new HashMap<>();
        PicdumpPagerAdapter adapter = new PicdumpPagerAdapter();
        mViewPager.setAdapter(adapter);
        // Page selection follows setAdapter, since the pager has no pages before an adapter is
        // set.
        mViewPager.setCurrentItem(mPosition);
        mProviderTextView = (TextView) findViewById(R.id.picdump_pager_provider_adress);
        mProviderTextView.setText(mPicdump.provider.replace("http://", ""));
        mProviderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser receives the full provider string, prefix included.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPicdump.provider));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picdump_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retVal;
        if (id == R.id.action_share) {
            // Shares the remote URL of the current picture, not a local file.
            shareImage(mPicdump.pics.get(mPosition).url);
            retVal = true;
        } else if (id == R.id.action_save) {
            // The save thread dismisses this dialog on every outcome, exceptions included.
            ProgressUtils.showIsSaving(this);
            saveImage();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Saves the current picture on a worker thread and reports the result with a toast on the UI
     * thread.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    boolean retVal = true;
                    String url = mPicdump.pics.get(mPosition).url;
                    // The name is built from the current time to the second, so two saves within
                    // the same second produce the same file name.
                    String fileName = "picdump_"
                            + DateFormat.format("dd_MM_yyyy_HH_mm_ss", Calendar.getInstance().getTime());
                    // A gif URL gives a .gif file; every other picture is written as .png,
                    // whatever its source format.
                    if (url.endsWith("gif")) {
                        fileName += ".gif";
                    } else {
                        fileName += ".png";
                    }
                    // getDir creates the private imageDir directory when it does not exist yet.
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File mypath = new File(directory, fileName);

                    if (url.endsWith("gif")) {
                        // GIF pages keep no bitmap in mBitmaps, so the file is fetched again from
                        // its URL.
                        retVal = FileDownloader.downloadFile(url, mypath);
                    } else if (mBitmaps.get(mPosition) == null) {
                        // The current page's bitmap has not loaded into mBitmaps yet.
                        retVal = false;
                    } else {
                        FileOutputStream fos = new FileOutputStream(mypath);
                        // PNG is lossless, so the quality value has no effect.
                        retVal = mBitmaps.get(mPosition).compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }

                    // Write errors throw and are reported below.
                    final String text = retVal ? getString(R.string.successfully_saved) : "error";
                    // The toast and the dialog dismissal must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OnlinePhotoViewActivity.this, text, Toast.LENGTH_SHORT).show();
                            ProgressUtils.dismissProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    // Any exception, from a bad index to a failed write, ends with the same error
                    // toast and a dismissed dialog.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OnlinePhotoViewActivity.this, "error", Toast.LENGTH_SHORT).show();
                            ProgressUtils.dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Pages over the picdump's pictures, loading each one from its URL when the pager creates the
     * page.
     */
    private class PicdumpPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public PicdumpPagerAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page for each picture in the picdump.
            return mPicdump.pics.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View rowView = mInflater.inflate(R.layout.photoview, null);
            // store the position inside the view.
            rowView.setTag(position);
            final PhotoView photoView = (PhotoView) rowView.findViewById(R.id.photoview);
            photoView.setDrawingCacheEnabled(true);

            TextView textView = (TextView) rowView.findViewById(R.id.picdump_text);
            String text = mPicdump.pics.get(position).text;
            if (text != null && text.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }

            String url = mPicdump.pics.get(position).url;

            // asGif makes Glide decode the URL as an animated GIF, and its source data is cached
            // on disk.
            if (url.endsWith("gif")) {
                Glide
                        .with(OnlinePhotoViewActivity.this)
                        .load(url)
                        .asGif()
                        .placeholder(android.R.drawable.progress_horizontal)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(photoView);
            } else {
                // Picasso holds a Target only weakly, so the page's view keeps it until it has loaded.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Log.i("OnlinePhotoViewActivity", "onBitmapLoaded: " + position);
                        photoView.setImageBitmap(bitmap);
                        // Entries are keyed by page position and removed with their page.
                        mBitmaps.put(position, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed load shows the error drawable and leaves no entry in mBitmaps,
                        // so saving that page reports an error.
                        photoView.setImageResource(R.drawable.download_error);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                photoView.setTag(target);
                // Picasso hands the placeholder to onPrepareLoad, which ignores it, so the view
                // shows nothing new until the bitmap arrives.
                Picasso
                        .with(OnlinePhotoViewActivity.this)
                        .load(mPicdump.pics.get(position).url)
                        .placeholder(android.R.drawable.progress_horizontal)
                        .into(target);
            }

            container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return rowView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // position is boxed to an Integer, which matches the keys the target stored.
            mBitmaps.remove(position);
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
