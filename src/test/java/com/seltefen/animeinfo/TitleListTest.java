package com.seltefen.animeinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.animeinfo.activity.MainActivity;
import com.seltefen.animeinfo.adapter.AnimeTitleAdapter;
import com.seltefen.animeinfo.entity.AnimeTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TitleListTest extends AppTest {

    static final List<String> ALL_TITLES = Arrays.asList("Hoshi no Kaizoku", "Hoshi no Kaizoku: Gekijouban",
            "Kaze no Tani no Tanteidan", "Star Pirates", "Star Pirates: The Movie", "The Cat from the Moon",
            "Tsuki Kara Kita Neko", "Wind Valley Detectives");
    static final String NO_NETWORK = "No internet connection detected.\nPlease turn Wi-Fi on and restart the application.";
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static List<String> shownTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.getListAdapter().getCount(); i++) {
            titles.add(((AnimeTitle) main.getListAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Opens the launcher and waits until the first download has filled the list. */
    static ActivityController<MainActivity> launchDownloaded() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().getListAdapter().getCount() > 0);
        return controller;
    }

    /** Sets the active network (null: none) and returns the one before. */
    static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    static String lastUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("lastUpdate", null);
    }

    @Test
    public void appStartsWithItsDatabaseThenTheLauncherList() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnimeInfoApplication);
        assertTrue(AnimeInfoApplication.getDbHelper().isOpen());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = launchDownloaded().get();
        assertEquals("Browse anime", main.getActionBar().getTitle());
        assertEquals("Show favorites", shadowOf(main).getOptionsMenu().findItem(R.id.show_favorites).getTitle());
    }

    @Test
    public void firstStartDownloadsTheTitlesWhileLeftAndASecondStartReadsTheDatabase() throws Exception {
        // the titles wait for this transaction, so the download ends after the user has left
        SQLiteDatabase db = AnimeInfoApplication.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        controller.pause().stop();
        db.endTransaction();
        waitFor(() -> !progress.isShowing());
        controller.restart().resume();
        assertNull(ShadowToast.getLatestToast());

        assertEquals(ALL_TITLES, shownTitles(controller.get()));
        // main romaji, official English and official Japanese titles; the German synonym is left out
        assertEquals(11, AnimeTitle.getCount());
        assertEquals(DAY.format(new Date()), lastUpdate());
        controller.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(ALL_TITLES, shownTitles(second));
    }

    @Test
    public void failedDownloadFallsBackToTheBundledList() throws Exception {
        proxyTo(freePort());
        MainActivity main = launchDownloaded().get();
        assertEquals("Server is currently unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(ALL_TITLES, shownTitles(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkShowsTheToastAndNoDialog() {
        setNetwork(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, main.getListAdapter().getCount());
    }

    @Test
    public void searchFiltersHighlightsAndClears() throws Exception {
        MainActivity main = launchDownloaded().get();
        View searchFrame = main.findViewById(R.id.searchFrame);
        assertEquals(View.GONE, searchFrame.getVisibility());
        shadowOf(main).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, searchFrame.getVisibility());

        AnimeTitleAdapter adapter = (AnimeTitleAdapter) main.getListAdapter();
        ((EditText) main.findViewById(R.id.searchBox)).setText("KAIZOKU");
        waitFor(() -> adapter.getCount() == 2);
        assertEquals(ALL_TITLES.subList(0, 2), shownTitles(main));
        assertArrayEquals(new Object[]{"H"}, adapter.getSections());
        Spanned label = (Spanned) ((TextView) adapter.getView(1, null, main.getListView()).findViewById(R.id.label)).getText();
        BackgroundColorSpan span = label.getSpans(0, label.length(), BackgroundColorSpan.class)[0];
        assertEquals(9, label.getSpanStart(span));
        assertEquals(16, label.getSpanEnd(span));

        main.findViewById(R.id.clearButton).performClick();
        waitFor(() -> adapter.getCount() == ALL_TITLES.size());
        assertArrayEquals(new Object[]{"H", "K", "S", "T", "W"}, adapter.getSections());
        shadowOf(main).clickMenuItem(R.id.search);
        assertEquals(View.GONE, searchFrame.getVisibility());
    }

    @Test
    public void favouritesViewTogglesAndIsRestoredOnResume() throws Exception {
        ActivityController<MainActivity> controller = launchDownloaded();
        MainActivity main = controller.get();
        AnimeTitle.toggleFavorite(1);

        shadowOf(main).clickMenuItem(R.id.show_favorites);
        assertEquals("Favorite anime", main.getActionBar().getTitle());
        assertEquals("Show all anime", shadowOf(main).getOptionsMenu().findItem(R.id.show_favorites).getTitle());
        assertEquals(Arrays.asList("Hoshi no Kaizoku", "Star Pirates"), shownTitles(main));

        controller.pause();
        AnimeTitle.toggleFavorite(4);
        controller.resume();
        assertEquals(Arrays.asList("Hoshi no Kaizoku", "Star Pirates", "The Cat from the Moon", "Tsuki Kara Kita Neko"),
                shownTitles(main));

        shadowOf(main).clickMenuItem(R.id.show_favorites);
        assertEquals("Browse anime", main.getActionBar().getTitle());
        assertEquals("Show favorites", shadowOf(main).getOptionsMenu().findItem(R.id.show_favorites).getTitle());
        assertEquals(ALL_TITLES, shownTitles(main));
    }

    @Test
    public void databaseIsEmptiedAndDownloadedAgainFromTheSeventhDayWithANetwork() throws Exception {
        AnimeTitle old = new AnimeTitle();
        old.setAnime_id(99);
        old.setTitle("Old Title");
        old.setLanguage("x-jat");
        old.insert();
        long day = 24L * 60 * 60 * 1000;

        saveLastUpdate(new Date(System.currentTimeMillis() - 6 * day));
        assertEquals(Arrays.asList("Old Title"), shownTitles(Robolectric.buildActivity(MainActivity.class).setup().get()));

        saveLastUpdate(new Date(System.currentTimeMillis() - 7 * day));
        NetworkInfo network = setNetwork(null);
        assertEquals(Arrays.asList("Old Title"), shownTitles(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        setNetwork(network);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ALL_TITLES, shownTitles(main));
        assertEquals(DAY.format(new Date()), lastUpdate());
    }

    static void saveLastUpdate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastUpdate", DAY.format(date)).commit();
    }
}
