/*
 * Robolectric tests of the anime info screen, driven the way a user reaches it: a helper opens the
 * launcher with its titles list downloaded, taps a title row and builds AnimeInfoActivity from the
 * intent the tap started. Other helpers read back what the screen shows, such as the title text
 * and each group of the expandable list with its entries, and tap single entries through the
 * adapter. The tests check downloading and saving an uncached record, reading a cached one,
 * failure without a network or a server, the entry dialogs, links to other anime, the favorite
 * item, rotation and parsing from assets.
 */
package com.seltefen.animeinfo;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.animeinfo.activity.AnimeInfoActivity;
import com.seltefen.animeinfo.activity.MainActivity;
import com.seltefen.animeinfo.adapter.Child;
import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.helper.AnimeRestAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnimeInfoTest extends AppTest {

    /** The launcher's list, then a tap on the row with this title. */
    static Intent tapRow(MainActivity main, String title) {
        // The position comes from the launcher's shown titles, so the row built for it is the one
        // with this label; getNextStartedActivity hands back the intent the click started without
        // running it, which lets the caller decide how to build the activity.
        int position = TitleListTest.shownTitles(main).indexOf(title);
        main.getListAdapter().getView(position, null, main.getListView()).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static ActivityController<AnimeInfoActivity> open(Intent intent) throws Exception {
        ActivityController<AnimeInfoActivity> controller = Robolectric.buildActivity(AnimeInfoActivity.class, intent).setup();
        // setup only runs the lifecycle while the record may still be loading; a filled-in title
        // text is what marks the screen as drawn.
        waitFor(() -> text(controller.get(), R.id.title).length() > 0);
        return controller;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ExpandableListAdapter groups(AnimeInfoActivity info) {
        return ((ExpandableListView) info.findViewById(R.id.relatedAnimeExList)).getExpandableListAdapter();
    }

    /** Group label to the texts of its entries, in display order. */
    static Map<String, List<String>> shownGroups(AnimeInfoActivity info) {
        ExpandableListAdapter adapter = groups(info);
        Map<String, List<String>> shown = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> entries = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                entries.add(((Child) adapter.getChild(g, c)).getText());
            }
            // The casts hold only for the app's own adapter; map equality ignores the order of
            // keys, so a caller that must check the group order compares the key set as a list.
            shown.put(((com.seltefen.animeinfo.adapter.Group) adapter.getGroup(g)).getString(), entries);
        }
        return shown;
    }

    /** Taps the entry's row as the expandable list shows it. */
    static View tapEntry(AnimeInfoActivity info, String group, String entry) {
        ExpandableListView list = info.findViewById(R.id.relatedAnimeExList);
        Map<String, List<String>> shown = shownGroups(info);
        int g = new ArrayList<>(shown.keySet()).indexOf(group);
        // A fresh row, built with no view to reuse, gets the same listener the adapter gives the
        // on-screen row; entries are found by text, so when two texts are equal the first one is
        // tapped.
        View row = list.getExpandableListAdapter().getChildView(g, shown.get(group).indexOf(entry), false, null, list);
        row.findViewById(R.id.childView).performClick();
        return row;
    }

    static ActivityController<AnimeInfoActivity> openStarPirates() throws Exception {
        return open(tapRow(TitleListTest.launchDownloaded().get(), "Star Pirates"));
    }

    @Test
    public void notCachedAnimeIsDownloadedSavedAndShown() throws Exception {
        MainActivity main = TitleListTest.launchDownloaded().get();
        // Built without open so that the polling below can time every step of the loading.
        ActivityController<AnimeInfoActivity> controller = Robolectric.buildActivity(AnimeInfoActivity.class, tapRow(main, "Star Pirates")).setup();
        // the three seconds between requests are waited out off the main thread: no step of it stalls
        long[] lastAndLongest = {System.nanoTime(), 0};
        waitFor(() -> {
            long now = System.nanoTime();
            // Slot 0 holds the time of the previous poll and slot 1 the longest gap seen; an array
            // is used because the lambda can only capture effectively final locals. Polls at 0,
            // 0.1 and 3.1 seconds would leave a gap of 3 s and fail the check below.
            lastAndLongest[1] = Math.max(lastAndLongest[1], now - lastAndLongest[0]);
            lastAndLongest[0] = now;
            return text(controller.get(), R.id.title).length() > 0;
        });
        assertTrue(lastAndLongest[1] < 1_500_000_000L);
        AnimeInfoActivity info = controller.get();
        assertEquals("Star Pirates", info.getActionBar().getTitle());
        assertTrue(Anime.animeIsCached(1));
        // The download saved the voice actors too, not only the anime row.
        assertEquals(2, AnimeInfoApplication.getDatabaseHelper().getSeiyuuDAO().countOf());

        assertEquals("TV Series, 12 episodes", text(info, R.id.type_episodes));
        assertEquals("03 Apr 2004 - 26 Jun 2004", text(info, R.id.year));
        assertEquals("Rating: 8.15 (321 votes)", text(info, R.id.rating));
        TextView title = info.findViewById(R.id.title);
        assertEquals("Star Pirates", title.getText().toString());
        // Each tap switches the title to the other name and back.
        title.performClick();
        assertEquals("星の海賊", title.getText().toString());
        title.performClick();
        assertEquals("Star Pirates", title.getText().toString());

        info.findViewById(R.id.aniDbUrl).performClick();
        Intent aniDb = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aniDb.getAction());
        assertEquals(Uri.parse("http://anidb.net/perl-bin/animedb.pl?show=anime&aid=1"), aniDb.getData());
        info.findViewById(R.id.animeUrl).performClick();
        assertEquals(Uri.parse("http://www.example.com/star-pirates"), shadowOf(info).getNextStartedActivity().getData());

        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("Description", Arrays.asList("Young pilot Riku joins a crew of space pirates."));
        expected.put("Categories", Arrays.asList("Space Opera"));
        expected.put("Tags", Arrays.asList("Pirates", "*** SPOILER TAG ***"));
        expected.put("Related Anime", Arrays.asList("Hoshi no Kaizoku: Gekijouban"));
        expected.put("Staff", Arrays.asList("Aoki Taro (Direction)", "Midori Hanako (Music)"));
        expected.put("Characters", Arrays.asList("Riku Hoshino", "Captain Sora"));
        expected.put("Reviews", Arrays.asList("Great space adventure. Watch it."));
        // Regular episodes come in numeric order, 1, 2, 10, with the specials after them, S10
        // before S2; an episode without a length shows no minutes.
        expected.put("Episodes", Arrays.asList("1. Departure (25 min)", "2. Open Sky (25 min)",
                "10. The Last Harbor (25 min)", "S10. Crew Notes (5 min)", "S2. Recap"));
        expected.put("Similar Anime", Arrays.asList("Kaze no Tani no Tanteidan", "Tsuki Kara Kita Neko"));
        // This map comparison does not check the order of the groups, but it does check the order
        // of every group's entries.
        assertEquals(expected, shownGroups(info));

        ImageView picture = info.findViewById(R.id.anime_picture);
        ImageView avatar = tapEntry(info, "Characters", "Riku Hoshino").findViewById(R.id.childViewAvatar);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // Both images arrive asynchronously, so their drawables are polled for; staff entries
        // carry no image, so their avatar is hidden.
        waitFor(() -> picture.getDrawable() != null && avatar.getDrawable() != null);
        assertEquals(View.GONE, tapEntry(info, "Staff", "Aoki Taro (Direction)").findViewById(R.id.childViewAvatar).getVisibility());
    }

    @Test
    public void cachedAnimeIsReadFromTheDatabaseAndNotCachedWithoutNetworkOrServerCloses() throws Exception {
        // Caches aid 4 from the bundled Anime.xml before the network goes away, so the screen
        // opened next reads it from the database.
        AnimeRestAdapter.getInstance(RuntimeEnvironment.getApplication())
                .getAnimeFromAssets(RuntimeEnvironment.getApplication(), 4, "Anime.xml");
        MainActivity main = TitleListTest.launchDownloaded().get();
        // setNetwork returns the previous network info, which is put back before the server case.
        NetworkInfo network = TitleListTest.setNetwork(null);

        AnimeInfoActivity cached = open(tapRow(main, "The Cat from the Moon")).get();
        assertEquals("OVA, 2 episodes", text(cached, R.id.type_episodes));

        AnimeInfoActivity notCached = Robolectric.buildActivity(AnimeInfoActivity.class, tapRow(main, "Star Pirates")).setup().get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(notCached.isFinishing());
        // With no network the screen closes at once and nothing for aid 1 is saved.
        assertFalse(Anime.animeIsCached(1));

        TitleListTest.setNetwork(network);
        // Sends requests through the port that freePort returns, so the download cannot complete
        // and the failure path runs.
        proxyTo(freePort());
        AnimeInfoActivity failed = Robolectric.buildActivity(AnimeInfoActivity.class, tapRow(main, "Star Pirates")).setup().get();
        waitFor(failed::isFinishing);
        assertEquals("Server is currently unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        // The latest dialog, shown while loading, must not stay showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void entriesAndPictureOpenTheirDialogs() throws Exception {
        AnimeInfoActivity info = openStarPirates().get();

        tapEntry(info, "Categories", "Space Opera");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Space Opera", ((TextView) dialog.findViewById(R.id.descriptionLabel)).getText().toString());
        TextView description = dialog.findViewById(R.id.descriptionText);
        // The dialog shows the category name as its label and the description as its text; a tap
        // on the text closes it.
        assertEquals("Set among the stars, see Space.", description.getText().toString());
        description.performClick();
        assertFalse(dialog.isShowing());

        tapEntry(info, "Tags", "*** SPOILER TAG ***");
        // The entry text hides the spoiler tag's name, but its dialog shows the real name.
        assertEquals("Captain Dies", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descriptionLabel)).getText().toString());
        tapEntry(info, "Characters", "Captain Sora");
        // A character without a description gets a placeholder text.
        assertEquals("No description available.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descriptionText)).getText().toString());

        info.findViewById(R.id.anime_picture).performClick();
        ImageView enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.imageDialog);
        waitFor(() -> enlarged.getDrawable() != null);
        enlarged.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void relatedAndSimilarEntriesOpenThatAnime() throws Exception {
        AnimeInfoActivity info = openStarPirates().get();
        tapEntry(info, "Related Anime", "Hoshi no Kaizoku: Gekijouban");
        Intent related = shadowOf(info).getNextStartedActivity();
        // Using -1 as the default makes a missing aid extra fail the check instead of matching.
        assertEquals(2, related.getIntExtra("aid", -1));
        AnimeInfoActivity movie = open(related).get();
        assertEquals("Star Pirates: The Movie", text(movie, R.id.title));
        assertEquals("Movie, 1 episode", text(movie, R.id.type_episodes));
        // A one-episode movie shows a single date with no range.
        assertEquals("20 Aug 2005", text(movie, R.id.year));

        tapEntry(movie, "Similar Anime", "Kaze no Tani no Tanteidan");
        AnimeInfoActivity similar = open(shadowOf(movie).getNextStartedActivity()).get();
        assertEquals("Wind Valley Detectives", text(similar, R.id.title));
        // An anime without an end date shows ? after the dash.
        assertEquals("01 Apr 2010 - ?", text(similar, R.id.year));
    }

    @Test
    public void favoriteItemFlipsEveryTitleRowAndSwapsTheStar() throws Exception {
        AnimeInfoActivity info = openStarPirates().get();
        // the item that onCreateOptionsMenu kept (it does not call super, so Robolectric keeps no menu)
        Field kept = AnimeInfoActivity.class.getDeclaredField("favoriteMenuItem");
        kept.setAccessible(true);
        MenuItem favorite = (MenuItem) kept.get(info);
        assertEquals(R.drawable.ic_action_favorite_empty, shadowOf(favorite.getIcon()).getCreatedFromResId());

        // One click marks every title row of aid 1 as a favorite and swaps the icon to the full
        // star; the second click undoes both.
        shadowOf(info).clickMenuItem(R.id.favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_favorite_full, shadowOf(favorite.getIcon()).getCreatedFromResId());
        for (AnimeTitle title : AnimeTitle.getByAnimeId(1)) {
            assertTrue(title.getFavorite());
        }
        // Both titles of aid 1 come back as favorites, in this order.
        assertEquals(Arrays.asList("Hoshi no Kaizoku", "Star Pirates"), titles(AnimeTitle.getFavorites()));

        shadowOf(info).clickMenuItem(R.id.favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_favorite_empty, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertFalse(AnimeTitle.isFavorite(1));
    }

    static List<String> titles(List<AnimeTitle> animeTitles) {
        // Keeps the order of the list passed in, so the assertions above also check the order of
        // getFavorites.
        List<String> titles = new ArrayList<>();
        for (AnimeTitle animeTitle : animeTitles) {
            titles.add(animeTitle.getTitle());
        }
        return titles;
    }

    @Test
    public void rotationWhileLoadingAndAfterRedrawsTheAnime() throws Exception {
        ActivityController<AnimeInfoActivity> controller = Robolectric.buildActivity(AnimeInfoActivity.class,
                tapRow(TitleListTest.launchDownloaded().get(), "Star Pirates")).setup();
        // A copy of the current configuration, turned to landscape while the record is still
        // loading.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Android throws unless onConfigurationChanged reaches Activity's, which sets mCalled
        Field called = android.app.Activity.class.getDeclaredField("mCalled");
        called.setAccessible(true);
        // Reset so that the check after the change proves something set it again during that
        // change.
        called.set(controller.get(), false);
        controller.configurationChange(turned);
        assertTrue(called.getBoolean(controller.get()));
        waitFor(() -> text(controller.get(), R.id.title).length() > 0);
        View before = controller.get().findViewById(R.id.title);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);

        AnimeInfoActivity info = controller.get();
        // A different title view after the second turn shows the layout was built anew, and the
        // checks below show it was filled with the loaded record again without a new wait.
        assertTrue(before != info.findViewById(R.id.title));
        assertEquals("Star Pirates", text(info, R.id.title));
        assertEquals("Rating: 8.15 (321 votes)", text(info, R.id.rating));
        assertEquals(9, groups(info).getGroupCount());
    }

    @Test
    public void animeFromAssetsIsParsedAndSaved() throws Exception {
        AnimeRestAdapter.getInstance(RuntimeEnvironment.getApplication())
                .getAnimeFromAssets(RuntimeEnvironment.getApplication(), 4, "Anime.xml");
        Anime anime = Anime.getAnimeFromDB(4);
        assertEquals("OVA", anime.getType());
        assertEquals("Luna", anime.getCharacters().get(0).getName());
        assertEquals(3, anime.getRelatedAnime().get(0).getId().intValue());
        assertNotNull(anime.getEndDate());
    }
}
