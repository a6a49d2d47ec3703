/*
 * Shows the saved favorite picdump files in a swipeable pager and lets the user share or delete
 * the current one. The file list is read from DataSource in init and read again after each
 * successful delete, and reload then rebuilds the pager adapter around it. When no favorites
 * remain, the activity finishes with RESULT_OK and the pager's current item as its result. The
 * position mPosition from the base class chooses the page shown and the file that share and delete
 * act on.
 */
package de.lannedor.picdumps.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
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

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class LocalPhotoViewActivity extends PicdumpPhotoView {

    private static final String TAG = LocalPhotoViewActivity.class.getSimpleName();

    /**
     * List of all favorite Picdump files.
     */
    private ArrayList<File> mFavorites;

    @Override
    protected void init() {
        super.init();
        reload();
    }

    /**
     * Reload the favorites list. If the list is empty, the Activity is finished.
     */
    private void reload() {
        // The page count comes from this list, and reading it again picks up files deleted since
        // the last load.
        mFavorites = DataSource.getFavoritesFiles(this);
        if (mFavorites.size() == 0) {
            // finish this Activity when there is no Picdump left.
            Log.i(TAG, "No more Favorites. Return back.");
            // information for the last displayed Picdump.
            Intent intent = new Intent();
            intent.putExtra("intent.extra.cur.pos", mViewPager.getCurrentItem());
            setResult(android.app.Activity.RESULT_OK, intent);
            finish();
        } else {
            // Deleting the first file decrements mPosition from 0 to -1, so it is clamped back to
            // the first page here.
            if (mPosition < 0) {
                mPosition = 0;
            }
            // A new adapter is set rather than notifying the old one, so every page is rebuilt
            // from the fresh list; both callers shown run on the UI thread, where runOnUiThread
            // runs the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PicdumpPagerAdapter adapter = new PicdumpPagerAdapter();
                    mViewPager.setAdapter(adapter);
                    // Selecting the page must follow setAdapter, because the pager has no pages
                    // before an adapter is set.
                    mViewPager.setCurrentItem(mPosition);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picdump_favorite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retVal;
        if (id == R.id.action_share) {
            // Shares the file at mPosition by its absolute path, so mPosition must be within the
            // list.
            shareImage(mFavorites.get(mPosition).getAbsolutePath());
            retVal = true;
        } else if (id == R.id.action_delete) {
            // The dialog shown here is dismissed after either outcome of the background delete.
            ProgressUtils.showIsDeleting(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file is taken from a freshly read list rather than mFavorites, at the
                    // same index mPosition.
                    File file = DataSource.getFavoritesFiles(LocalPhotoViewActivity.this).get(mPosition);
                    boolean deleted = file.delete();
                    // Only a successful delete posts back to the UI thread; a failed one just
                    // dismisses the dialog.
                    if (deleted) {
                        /**
                         * Dismiss ProgressDialog, show a Toast which informs the user about the successful deletion.
                         * Set position to previous picdump and reload the Activity.
                         */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressUtils.dismissProgressDialog();
                                Toast.makeText(LocalPhotoViewActivity.this,
                                        getString(R.string.successfully_deleted),
                                        Toast.LENGTH_SHORT).show();
                                // Stepping back one shows the neighbouring page: deleting page 3
                                // of 5 reloads at page 2, and deleting page 0 gives -1, which
                                // reload clamps to 0.
                                mPosition--;
                                reload();
                            }
                        });
                    } else {
                        ProgressUtils.dismissProgressDialog();
                    }
                }
            }).start();
            // Returns at once; the delete completes on its own thread.
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Pages over mFavorites; each page view is built when the pager asks for it and removed when
     * the pager discards it.
     */
    private class PicdumpPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public PicdumpPagerAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Read from the outer field on every call, so the count follows the list last loaded
            // by reload.
            return mFavorites.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View rowView = mInflater.inflate(R.layout.photoview, null);
            // store the position inside the view.
            rowView.setTag(position);
            final PhotoView photoView = (PhotoView) rowView.findViewById(R.id.photoview);
            photoView.setDrawingCacheEnabled(true);

            TextView textView = (TextView) rowView.findViewById(R.id.picdump_text);
            // The caption comes from mPicdump at the same index; when it is null or empty, the
            // text view stays as inflated.
            String text = mPicdump.pics.get(position).text;
            if (text != null && text.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }

            final File img = mFavorites.get(position);

            // Paths ending in gif go to Glide, which caches the source data on disk; all other
            // files go to Picasso.
            if (img.getAbsolutePath().endsWith("gif")) {
                Glide
                        .with(LocalPhotoViewActivity.this)
                        .load(img)
                        .placeholder(android.R.drawable.progress_horizontal)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(photoView);
            } else {
                Picasso
                        .with(LocalPhotoViewActivity.this)
                        .load(img)
                        .placeholder(android.R.drawable.progress_horizontal)
                        .into(photoView);
            }

            // The view is attached at full size and returned as the page's key object.
            container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return rowView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, so an identity check matches a view to its
            // page.
            return view == object;
        }
    }

}
