/*
 * Hosts one fragment at a time in the content area, either the picdump list or the favorites, and
 * starts DownloadService when first created. The receiver listens for the service's finished and
 * error broadcasts only between onResume and onPause. It removes the shared progress dialog and,
 * if the list fragment is on screen, tells it to reload. The options menu switches screens through
 * show, which replaces whatever android.R.id.content holds.
 */
package de.lannedor.picdumps.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.lannedor.picdumps.R;
import de.lannedor.picdumps.net.DownloadService;
import de.lannedor.picdumps.ui.fragments.FavoritesFragment;
import de.lannedor.picdumps.ui.fragments.PicdumpsListFragment;
import de.lannedor.picdumps.utils.ProgressUtils;

/**
 * Shows the picdump list or the favorites, starts the download on the first creation and passes
 * the download's outcome on to the list.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Both broadcasts end the wait, so the dialog is dismissed before the action is checked. An
     * error calls updateList instead of update, then shows the gen_error toast even when the
     * favorites are up.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProgressUtils.dismissProgressDialog();
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            // While the favorites are shown there is no list to reload.
            boolean listShown = fragment instanceof PicdumpsListFragment;
            if (DownloadService.ACTION_DOWNLOAD_FINISHED.equals(intent.getAction())) {
                if (listShown) {
                    ((PicdumpsListFragment) fragment).update();
                }
            } else {
                if (listShown) {
                    ((PicdumpsListFragment) fragment).updateList();
                }
                Toast.makeText(MainActivity.this, getString(R.string.gen_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the framework is recreating the activity and restores its fragments
        // itself. The download and the first fragment are therefore started only on a fresh
        // launch; without the check, a rotation would download again and add a second list.
        if (savedInstanceState == null) {
            startService(new Intent(this, DownloadService.class));
            show(PicdumpsListFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_FINISHED);
        filter.addAction(DownloadService.ACTION_DOWNLOAD_ERROR);
        // Registering here and unregistering in onPause keeps the two calls paired, so the
        // receiver is never registered twice.
        registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mDownloadReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_picdumps) {
            show(PicdumpsListFragment.newInstance());
            return true;
        } else if (item.getItemId() == R.id.nav_favorites) {
            show(FavoritesFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
