/*
 * Shows a searchable list of anime titles read from the local database, downloading the list when
 * the database has no titles and running a database cleanup once the stored list is seven or more
 * days old. onCreate creates the static event bus, registers this screen, builds the adapter and
 * the search box, runs the cleanup check and then the download check. Results come back as a
 * DownloadedAnimeList event, handled on the UI thread. A successful result stores today's date in
 * default shared preferences, and the next cleanup check reads that date. A favorites flag set
 * from the menu picks which title query feeds the adapter, and onResume applies it again.
 */
package com.seltefen.animeinfo.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.seltefen.animeinfo.R;
import com.seltefen.animeinfo.adapter.AnimeTitleAdapter;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.helper.AnimeRestAdapter;
import com.seltefen.animeinfo.helper.KeyboardHelper;
import com.seltefen.animeinfo.helper.TimeKeeper;
import com.seltefen.animeinfo.otto.BusUtils;
import com.seltefen.animeinfo.otto.DownloadedAnimeList;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ListActivity {

    private static final String TAG = "*** MAIN ACTIVITY ***";

    private Context context;
    private FrameLayout searchFrame;
    private MenuItem showFavoritesMenuItem;

    /**
     * Chooses between the favorites list and the full list; a new instance of this screen starts
     * at false again.
     */
    private Boolean favoritesShown = false;

    /**
     * Static and replaced each time onCreate runs, so getEventBus returns the bus of the latest
     * instance, or null before the first onCreate.
     */
    private static Bus eBus;

    private ProgressDialog progressDialog;

    private AnimeTitleAdapter adapter;

    /**
     * Stores the day only, so a parsed date falls at midnight local time and the time of day is
     * lost.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private final String LAST_LIST_UPDATE = "lastUpdate";
    /**
     * Compared with the whole days returned by getDaysBetweenDates, so a list saved exactly seven
     * days ago qualifies.
     */
    private final int DATABASE_LIFE = 7; // in days

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize Event Bus
        eBus = new Bus(ThreadEnforcer.ANY);
        BusUtils.registerToEventBus(this);

        context = this;
        AnimeInfoApplication.setContext(context);
        getActionBar().setTitle(R.string.browse_anime);

        // Must run before setUpSearchBox, because the text watcher calls adapter.getFilter() on
        // each edit.
        setUpAdapter();
        setUpSearchBox();

        // Database cleanup
        cleanUpDBAfterXDays();

        // Runs after cleanUpDBAfterXDays, so the emptiness check sees the database as the cleanup
        // left it.
        prepareAnimeList();

    }//END onCreate()

    private void setUpAdapter() {
        try {
            // If the query throws SQLException, adapter keeps its earlier value, which is null on
            // the first call, and the list is not replaced.
            adapter = new AnimeTitleAdapter(context, AnimeTitle.getAllMainTitles());
            setListAdapter(adapter);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void setUpSearchBox() {
        // Search box
        searchFrame = (FrameLayout) findViewById(R.id.searchFrame);
        final EditText searchBox = (EditText) findViewById(R.id.searchBox);
        Button clearButton = (Button) findViewById(R.id.clearButton);

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the adapter field at call time, so after the favorites toggle it filters
                // the new adapter. Empty text gives the adapter's full, unfiltered list back.
                adapter.getFilter().filter(s);
            }
        });

        /**
         * "Clear" button
         */
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which clears the filter.
                searchBox.setText("");

            }
        });
    }

    private void cleanUpDBAfterXDays() {

        // Load up the old date from the app memory
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays null until the first successful download saves a date, so no cleanup is tried
        // before then.
        String lastUpdateDateString = prefs.getString(LAST_LIST_UPDATE, null);
        if (lastUpdateDateString != null) {

            try {
                Date lastUpdateDate = DATE_FORMAT.parse(lastUpdateDateString);
                Date todayDate = new Date();

                Log.i("LAST UPDATE DATE", lastUpdateDateString);
                Log.i("TODAY", DATE_FORMAT.format(todayDate));

                // Calculate number of days between dates
                long daysSinceLastCleanup = getDaysBetweenDates(lastUpdateDate, todayDate);
                Log.w("DAYS SINCE LAST CLEANUP", "" + daysSinceLastCleanup);

                if(daysSinceLastCleanup >= DATABASE_LIFE){
                    Log.w("GUN DAAAM!", "TIME TO CLEAN UP!");

                    // Without a network the saved date stays the same, so the same check runs
                    // again on the next launch.
                    if (AnimeRestAdapter.getInstance(context).isNetworkAvailable()) {
                        // The saved date is not changed here; only a later successful download
                        // writes a new one.
                        AnimeInfoApplication.getDatabaseHelper().cleanUpEntireDatabase();
                    } else {
                        Log.w("Well...", "Clean up FAILED because there's no Wi-Fi!");
                        Toast.makeText(context, "No internet connection detected.\nPlease turn Wi-Fi on and restart the application.", Toast.LENGTH_LONG)
                                .show();
                    }

                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

    }

    private void prepareAnimeList(){
        try {

            /* Current database architecture allows the program to first try
               to download the list if there is a network connection and no anime titles
               are found in the db. */
            if (AnimeTitle.isEmpty()) {
                downloadAnimeList();

            } else {
                Log.w(TAG, "Anime list is already in DB, no need for download.");
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void downloadAnimeList() {
        if (AnimeRestAdapter.getInstance(context).isNetworkAvailable()) {
            // Show loading dialog
            progressDialog = ProgressDialog.show(context,
                    getString(R.string.wait),
                    getString(R.string.loading_anime_list_message),
                    true);

            //Make a new thread to avoid locking up the UI thread
            new Thread(new Runnable() {
                // Runs off the UI thread; an exception is only printed, and this code posts no
                // event for it.
                public void run() {
                    try {
                        // Starts the timer that onAnimeListDownloaded stops.
                        TimeKeeper.getInstance().start();
                        AnimeRestAdapter.getInstance(context).downloadAnimeList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            Toast.makeText(context, "No internet connection detected.\nPlease turn Wi-Fi on and restart the application.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Divides the millisecond gap by the length of a day, with truncation toward zero. A dateTwo
     * earlier than dateOne gives zero or a negative number, which never reaches DATABASE_LIFE.
     */
    public long getDaysBetweenDates(Date dateOne, Date dateTwo){

        long timeOne = dateOne.getTime();
        long timeTwo = dateTwo.getTime();
        // 86,400,000 fits in an int, so the product does not overflow before it is widened to
        // long.
        long oneDay = 1000 * 60 * 60 * 24;
        return (timeTwo - timeOne) / oneDay;
    }

    /**
     * Delivered while registered (onCreate to onDestroy). The bus uses ThreadEnforcer.ANY, so
     * this may run on the posting thread, which is why UI work goes through runOnUiThread.
     */
    @Subscribe
    public void onAnimeListDownloaded(final DownloadedAnimeList downloadedAnimeList) {

        runOnUiThread(new Runnable() {
            public void run() {
                // Stop logging info
                TimeKeeper.getInstance().stop();

                // Set up the adapter
                setUpAdapter();


                if (downloadedAnimeList.getSuccess()) {
                    // Saving only on success means the seven-day count starts at the last download
                    // that worked.
                    saveCurrentDateToSharedPreferences();

                    progressDialog.dismiss();

                } else {
                    Toast.makeText(context, "Server is currently unavailable, please try again later.", Toast.LENGTH_LONG)
                            .show();
                    Log.w(TAG, "Anime list download FAILED, loading AnimeList.xml from assets");

                    // Runs after setUpAdapter above, so the adapter set here was built before the
                    // asset list was loaded.
                    AnimeRestAdapter.getAnimeListFromAssets(context, "AnimeList.xml");

                }

            }
            });
        }

    private void saveCurrentDateToSharedPreferences(){
        String currentDateandTime = DATE_FORMAT.format(new Date());
        Log.i(TAG, getResources().getString(R.string.anime_list_downloaded) + " ON DATE: " + currentDateandTime);

        // Save the date into the app memory
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_LIST_UPDATE, currentDateandTime);
        // Writes synchronously on the UI thread; the boolean result is ignored.
        editor.commit();
    }

    /**
     * Creates the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.anime_list_items, menu);
        // Kept so the favorites toggle can change this item's title; it stays null until the menu
        // is created.
        showFavoritesMenuItem = menu.findItem(R.id.show_favorites);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.search:

                // Hiding the frame also closes the keyboard but leaves the text, so the current
                // filter stays in place.
                if (searchFrame.getVisibility() == View.GONE) {
                    searchFrame.setVisibility(View.VISIBLE);
                } else {
                    searchFrame.setVisibility(View.GONE);
                    KeyboardHelper.closeKeyboard(context, searchFrame);
                }
                break;

            case R.id.show_favorites:
                try {
                    final EditText searchBox = (EditText) findViewById(R.id.searchBox);
                    // Each toggle builds a new adapter from a fresh query, so edits to favorites
                    // made elsewhere show up.
                    if (!favoritesShown) {
                        getActionBar().setTitle(R.string.favorite_anime);
                        adapter = new AnimeTitleAdapter(context, AnimeTitle.getFavorites());

                        showFavoritesMenuItem.setTitle(R.string.action_show_all_anime);
                    } else {
                        getActionBar().setTitle(R.string.browse_anime);
                        adapter = new AnimeTitleAdapter(context, AnimeTitle.getAllMainTitles());

                        showFavoritesMenuItem.setTitle(R.string.action_show_favorites);
                    }
                    // Toggle it
                    favoritesShown = !favoritesShown;

                    // Runs after adapter has been replaced, so the text watcher clears the filter
                    // on the new adapter.
                    searchBox.setText("");
                    searchFrame.setVisibility(View.GONE);
                    KeyboardHelper.closeKeyboard(context, searchFrame);
                    setListAdapter(adapter);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return event bus reference
     */
    public static Bus getEventBus() {
        return eBus;
    }

    /**
     * Restore previous state on resume
     */
    public void onResume() {
        super.onResume();

        // If user chose to show favorites previously
        // in this session, restore that state
        if (favoritesShown) {
            try {
                final EditText searchBox = (EditText) findViewById(R.id.searchBox);
                adapter = new AnimeTitleAdapter(context, AnimeTitle.getFavorites());
                setListAdapter(adapter);
                searchBox.setText("");
                searchFrame.setVisibility(View.GONE);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Unregister on event bus on destroy, so a download that ends while the screen is away is
     * still heard
     */
    public void onDestroy() {
        super.onDestroy();
        BusUtils.unRegisterFromEventBus(this);
    }

}//END MainActivity
