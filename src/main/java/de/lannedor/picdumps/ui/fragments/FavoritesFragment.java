/*
 * Shows the stored favorite image files as a list, opens a tapped one in the local photo viewer,
 * and offers delete and share through a long-press context menu. The list comes from
 * DataSource.getFavoritesFiles and is reloaded in onResume, after a delete and after the viewer
 * returns. Each reload replaces both mPicdumps and the adapter rather than changing them in place.
 * Delete and share run on background threads behind a progress dialog. Both look up the file by
 * the long-pressed position in the list that is current when they run. Rows load their image with
 * Glide when the path ends in gif and with Picasso otherwise.
 */
package de.lannedor.picdumps.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.data.PicdumpUrl;
import de.lannedor.picdumps.ui.activities.LocalPhotoViewActivity;
import de.lannedor.picdumps.utils.FileDownloader;
import de.lannedor.picdumps.utils.ProgressUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.parceler.Parcels;

public class FavoritesFragment extends Fragment {
    /**
     * Request code for the photo viewer; onActivityResult only reloads and reselects for this
     * code.
     */
    private static final int START_PHOTO_VIEW = 0;
    /**
     * Backs the adapter and is indexed by position in the delete and share handlers; update()
     * assigns a new list here instead of mutating the old one.
     */
    private ArrayList<File> mPicdumps;
    private PicdumpArrayAdapter mAdapter;
    private ListView mListView;

    public FavoritesFragment() {
    }

    /**
     * Instances this fragment with default constructor
     */
    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.favorite_list, container, false);
        // Starts empty; onResume then calls update(), which loads the real files and installs a
        // new adapter.
        mPicdumps = new ArrayList<>();

        mAdapter = new PicdumpArrayAdapter(getActivity(), 0, mPicdumps);
        mListView = (ListView) parent.findViewById(R.id.picdump_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The viewer gets a built Picdump named after the favorites screen, whose pics
                // hold every favorite file name in DataSource order. The tapped position picks the
                // starting picture, which relies on that order matching the rows in mPicdumps.
                Picdump picdump = new Picdump();
                picdump.name = getString(R.string.nav_favorites);
                picdump.provider = getString(R.string.app_name);

                ArrayList<PicdumpUrl> dumps = new ArrayList<>();
                for(String s : DataSource.getFavoritesFilesName(getContext())) {
                    PicdumpUrl dump = new PicdumpUrl();
                    dump.text = "";
                    dump.url = s;
                    dumps.add(dump);
                }
                picdump.pics = dumps;

                DataSource.getFavoritesFiles(getActivity());

                Intent intent = new Intent(getActivity(), LocalPhotoViewActivity.class);
                // onActivityResult reads the position back under this same key to reselect the row
                // the viewer ended on.
                intent.putExtra("intent.extra.cur.pos", position);
                intent.putExtra("intent.extra.picdump", Parcels.wrap(picdump));
                startActivityForResult(intent, START_PHOTO_VIEW);
            }
        });
        mListView.setEmptyView(parent.findViewById(android.R.id.empty));
        // A long press on a row then builds the menu in onCreateContextMenu and routes the chosen
        // item to onContextItemSelected.
        registerForContextMenu(mListView);

        return parent;
    }

    /*
     * show context menu handler
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // title
        menu.setHeaderTitle(getString(R.string.context_dialog_title));
        // inflate menu
        getActivity().getMenuInflater().inflate(R.menu.picdump_favorite, menu);
    }

    /*
     * context menu item click handler
     * @param item menu item
     * @return result
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position of the long-pressed row, used below as an index into mPicdumps.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        switch (item.getItemId()) {
            case R.id.action_delete: {
                // The progress dialog stays up until the background thread dismisses it, on
                // success or failure.
                ProgressUtils.showIsDeleting(getActivity());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is looked up inside the thread, from whatever list mPicdumps
                        // holds when the thread runs.
                        File file = mPicdumps.get(position);
                        if(file.delete()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressUtils.dismissProgressDialog();
                                    Toast.makeText(getActivity(), getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
                                    // Reloading replaces the list and adapter, so the deleted file
                                    // drops out of the view.
                                    update();
                                }
                            });
                        } else {
                            // If delete() returns false, the dialog closes with no message and the
                            // list is left as it was.
                            ProgressUtils.dismissProgressDialog();
                        }
                    }
                });
                thread.start();
                // Returns as soon as the thread starts; the deletion finishes asynchronously.
                return super.onContextItemSelected(item);
            }
            case R.id.action_share: {
                // Favorites are local files, so the absolute path does not start with http and
                // reaches one of shareImage's local branches.
                String imageUrl = mPicdumps.get(position).getAbsolutePath();
                shareImage(imageUrl, position);

                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Shares one image through a chooser. It runs off the UI thread because downloading, copying
     * or compressing can take time. GIFs are sent as whole files so the animation is kept, and
     * other images are re-encoded from the stored file. Every output goes to the cache
     * dir under a fixed name, so each share overwrites the previous file.
     */
    protected void shareImage(final String image, final int position) {
        ProgressUtils.showIsProcessing(getActivity());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A plain prefix and suffix test on the string. A name starting with http and
                    // ending in gif is downloaded, while a local path ending in gif falls to the
                    // copy branch.
                    if((image.startsWith("http") || image.startsWith("https")) && image.endsWith("gif")) {
                        File imagePath = new File(getActivity().getCacheDir(), "picdump.gif");
                        FileDownloader.downloadFile(image, imagePath);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/gif");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
                        // The chooser lets the user pick the receiving app; its title is a literal
                        // string, not a resource.
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    }
                    else if(image.endsWith("gif")) {
                        File src = new File(image);
                        File dst = new File(getActivity().getCacheDir(), "picdump.gif");

                        // Copies the bytes unchanged so all GIF frames are kept, unlike the
                        // decode-and-compress branch below.
                        copy(src, dst);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/gif");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dst));
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    }
                    else {

                        // The bitmap is decoded from the stored file, as the row may be off screen
                        // or still show its placeholder.
                        Bitmap bitmap = BitmapFactory.decodeFile(image);
                        // decodeFile returns null when the file cannot be read or decoded. In that
                        // case nothing is shared, but the dialog is still dismissed below.
                        if(bitmap != null) {

                            FileOutputStream fileOutputStream = null;
                            File file = new File(getActivity().getCacheDir(), "picdump.png");
                            try {
                                file.createNewFile();
                                // Made readable by all users so the receiving app can open it
                                // through the file URI.
                                file.setReadable(true, false);
                                fileOutputStream = new FileOutputStream(file);
                                // Encoded as JPEG at quality 100, which matches the image/jpeg
                                // type set on the intent.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.close();
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/jpeg");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                startActivity(Intent.createChooser(intent, "Share Image"));
                            } catch (FileNotFoundException ex) {
                                ex.printStackTrace();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Reached on every path that throws nothing, including the null-bitmap case.
                    ProgressUtils.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressUtils.dismissProgressDialog();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.gen_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the live row for pos if it is on screen, otherwise a fresh row built by the adapter
     * with no parent. Example: first visible 5 with 4 children covers positions 5 to 8. So pos 7
     * gives child 2 and pos 9 gives a new view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }



    /**
     * Streams src into dst in 1024-byte chunks, overwriting dst; read returns -1 at end of file,
     * which ends the loop.
     */
    private void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this fragment reloads the favorites, so files added while it was hidden
        // appear.
        update();
    }

    /**
     * Installs a new adapter over the freshly loaded list instead of notifying the old one, and
     * resets the activity title.
     */
    private void update() {
        mPicdumps = DataSource.getFavoritesFiles(getActivity());

        mAdapter = new PicdumpArrayAdapter(getActivity(), 0, mPicdumps);
        mListView.setAdapter(mAdapter);

        getActivity().setTitle(getString(R.string.nav_favorites));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == START_PHOTO_VIEW) {
            update();
            // Selects the row the viewer last showed, defaulting to 0 when the extra is absent.
            int pos = data.getIntExtra("intent.extra.cur.pos", 0);
            mListView.setSelection(pos);
        }
    }

    /**
     * Builds every row from scratch and ignores convertView, so each getView call inflates a new
     * layout and starts a new image load.
     */
    private class PicdumpArrayAdapter extends ArrayAdapter<File> {

        private LayoutInflater mInflater;
        private ArrayList<File> mPicdumps;

        public PicdumpArrayAdapter(Context context, int textViewResourceId, ArrayList<File> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the same list reference given to super; getView reads files from it by
            // position.
            mPicdumps = objects;
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View container = mInflater.inflate(R.layout.images_list_item, parent, false);

            final ImageView imageView = (ImageView) container.findViewById(R.id.picdump_img);
            final ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.pidcump_progress);

            File img = mPicdumps.get(position);
            // GIF paths go through Glide. Its listener hides the progress bar only on success;
            // returning false lets Glide handle failures itself, so the bar stays visible after an
            // error.
            if(img.getAbsolutePath().endsWith("gif")) {
                Glide.with(FavoritesFragment.this.getActivity())
                        .load(img)
                        .placeholder(android.R.drawable.progress_horizontal)
                        .listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
            }
            else {
                // Other files go through Picasso, which hides the bar in both outcomes and shows
                // the download_error drawable when loading fails.
                Picasso.with(getActivity())
                        .load(mPicdumps.get(position))
                        .placeholder(android.R.drawable.progress_horizontal)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.download_error);
                            }
                        });
            }

            return container;
        }
    }

}
