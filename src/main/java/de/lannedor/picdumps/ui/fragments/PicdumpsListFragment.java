/*
 * Shows the picdumps from DataSource.getPicdumpsPartner, with a thumbnail, date and provider per
 * row. It opens a tapped one in the online viewer and records it as read in the "prefs"
 * SharedPreferences under its id. Pull to refresh starts DownloadService when a connection exists.
 * update() reloads the list in a DataLoader task, and updateList() notifies the adapter and stops
 * the spinner a second later. The adapter reads mPicdumps and mSharedPreferences directly, so
 * onActivityCreated sets both before attaching it. Every fourth opened picdump also shows a
 * full-screen ad.
 */
package de.lannedor.picdumps.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.data.DataSource;
import de.lannedor.picdumps.data.Picdump;
import de.lannedor.picdumps.net.DownloadService;
import de.lannedor.picdumps.ui.activities.OnlinePhotoViewActivity;
import de.lannedor.picdumps.utils.AdUtils;
import de.lannedor.picdumps.utils.ProgressUtils;
import de.lannedor.picdumps.utils.network.NetworkConnectivityManager;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PicdumpsListFragment extends Fragment {
    private ArrayList<Picdump> mPicdumps;
    private PicdumpPartnerArrayAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences mSharedPreferences;

    /**
     * Static, so opens are counted across all instances of this fragment; it goes back to 0 when
     * it reaches 4.
     */
    public static int sViewedPicdumps = 0;

    public PicdumpsListFragment() {
    }

    public static PicdumpsListFragment newInstance() {
        return new PicdumpsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.picdumps_list, null);
        mListView = (ListView) parent.findViewById(R.id.main_activity_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Picdump dump = mPicdumps.get(position);
                // commit() writes the read flag synchronously; notifying the adapter redraws the
                // row at half alpha.
                mSharedPreferences.edit().putBoolean(dump.id, true).commit();
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent(getActivity(), OnlinePhotoViewActivity.class);
                intent.putExtra("intent.extra.picdump", Parcels.wrap(dump));
                startActivity(intent);

                sViewedPicdumps++;
                // Example: three taps raise the counter to 3. The fourth reaches 4, resets it to 0
                // and shows the ad after the viewer has been started.
                if(sViewedPicdumps==4) {
                    sViewedPicdumps = 0;
                    AdUtils.getInstance().displayFullScreenAd(getContext());
                }
            }

        });
        mListView.setEmptyView(parent.findViewById(android.R.id.empty));

        mSwipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.event_list_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.ptr_color, R.color.ptr_color, R.color.ptr_color, R.color.ptr_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkConnectivityManager ncm = new NetworkConnectivityManager(getActivity());
                // Without a connection, an alert explains the problem and the spinner stops at
                // once. With one, the spinner keeps running until updateList stops it.
                if(ncm.isConnected()) {
                    Intent downloadService = new Intent(getActivity(), DownloadService.class);
                    getActivity().startService(downloadService);
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.gen_error));
                    builder.setMessage(getString(R.string.error_no_mobile_connection));
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull to refresh works only while the first row is the first visible item.
                // Otherwise a downward swipe would refresh instead of scrolling back up the list.
                if (firstVisibleItem == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        AdUtils.getInstance().showAdBanner((AdView) parent.findViewById(R.id.adView));
        // The full-screen ad is loaded here, before any tap asks to display it.
        AdUtils.getInstance().loadFullscreenAd(getContext());

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getString(R.string.nav_picdumps));

        // Must be set before the adapter is attached below, because getView reads it for every
        // row.
        mSharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        ArrayList<Picdump> tmpList = DataSource.getPicdumpsPartner(getActivity());
        // Null or empty data means nothing is stored yet: a downloading dialog is shown and the
        // list starts empty.
        boolean needsInitialDownload = tmpList == null || tmpList.size() == 0;
        if (needsInitialDownload) {
            ProgressUtils.showIsDownloadingData(getActivity());
            tmpList = new ArrayList<>();
        }

        mPicdumps = tmpList;
        // mAdapter lives on the fragment instance, so when only the view is rebuilt it is
        // reattached and notified instead of recreated.
        if(mAdapter == null) {
            mAdapter = new PicdumpPartnerArrayAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }
        else {
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    public void update() {
        // The reload itself runs in DataLoader, off the UI thread.
        new DataLoader().execute();
    }

    /**
     * Can be called from any thread: it returns at once when the fragment is detached and
     * otherwise posts to the UI thread. The spinner is stopped one second after the notify.
     */
    public void updateList() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            });

        }
    }

    private class PicdumpPartnerArrayAdapter extends BaseAdapter {
        private Context mContext;

        public PicdumpPartnerArrayAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mPicdumps.size();
        }

        @Override
        public Object getItem(int position) {
            return mPicdumps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids do not persist across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View container = null;
            final ViewHolder viewHolder;

            // A recycled view without a tag is treated as new, so viewHolder is set on both paths.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                container = layoutInflater.inflate(R.layout.picdump_partner_item, parent, false);

                viewHolder.container = container;

                viewHolder.name = (TextView) container.findViewById(R.id.tv_picdump_partner_name);
                viewHolder.date = (TextView) container.findViewById(R.id.tv_picdump_partner_date);
                viewHolder.thumbnail = (ImageView) container.findViewById(R.id.img_picdump_thumbnail);

                convertView = container;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Picdump picdump = (Picdump) getItem(position);

            viewHolder.name.setText(picdump.name);
            String providerText = picdump.provider.replace("http://", "").replace("/", "");
            viewHolder.date.setText(
                    DateFormat.format("EE, dd.MM.yyyy", picdump.date) +
                            " (" + providerText + ")");

            boolean alreadyRead = mSharedPreferences.getBoolean(picdump.id, false);
            if (alreadyRead) {
                // Alpha is set in both branches because a recycled row may still carry the other
                // state.
                viewHolder.container.setAlpha(0.5f);
            } else {
                viewHolder.container.setAlpha(1.0f);
            }

            // The first picture is the thumbnail. CENTER_CROP is applied only after it loads, so
            // the placeholder keeps its own scaling.
            if(picdump.pics.size() > 0) {
                final ViewHolder holder = viewHolder;
                Picasso.with(getActivity())
                        .load(picdump.pics.get(0).url)
                        .placeholder(R.drawable.loading)
                        .into(viewHolder.thumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
            else {
                viewHolder.thumbnail.setImageResource(R.drawable.loading);
            }

            return convertView;
        }
    }

    /**
     * Stored as the row's tag so a recycled row reuses its views without calling findViewById
     * again.
     */
    private class ViewHolder {
        public View container;
        public TextView name;
        public TextView date;
        public TextView providerText;
        public ImageView thumbnail;
    }

    /**
     * Repeats the null or empty check from onActivityCreated on a background thread, posting the
     * dialog to the UI thread. mPicdumps is swapped and the adapter notified on the UI thread.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Checked once at the start; a detached fragment loads nothing.
            Activity activity = getActivity();
            if(activity != null) {
                ArrayList<Picdump> tmpList = DataSource.getPicdumpsPartner(activity);

                boolean needsInitialDownload = tmpList == null || tmpList.size() == 0;
                if (needsInitialDownload) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtils.showIsDownloadingData(getActivity());
                        }
                    });
                    tmpList = new ArrayList<>();
                }

                // mPicdumps is swapped on the UI thread, where the list reads it.
                final ArrayList<Picdump> loaded = tmpList;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPicdumps = loaded;
                        // updateList then notifies the adapter with the new list and stops the
                        // refresh spinner.
                        updateList();
                    }
                });
            }
            return null;
        }
    }
}
