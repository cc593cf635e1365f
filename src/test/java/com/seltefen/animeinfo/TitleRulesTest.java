package com.seltefen.animeinfo;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.seltefen.animeinfo.activity.MainActivity;
import com.seltefen.animeinfo.adapter.AnimeTitleAdapter;
import com.seltefen.animeinfo.entity.AnimeList;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.otto.DownloadedAnimeList;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TitleRulesTest extends AppTest {

    final List<Boolean> posted = new ArrayList<>();

    /** The bus that MainActivity creates, with this test listening on it. */
    void listenOnBus() throws Exception {
        Bus bus = new Bus(ThreadEnforcer.ANY);
        setStatic(MainActivity.class, "eBus", bus);
        bus.register(new Object() {
            @Subscribe
            public void onAnimeListDownloaded(DownloadedAnimeList event) {
                posted.add(event.getSuccess());
            }
        });
    }

    static AnimeTitle title(int aid, String title, String language, String type) throws Exception {
        AnimeTitle animeTitle = new AnimeTitle();
        animeTitle.setAnime_id(aid);
        animeTitle.setTitle(title);
        animeTitle.setLanguage(language);
        animeTitle.setType(type);
        animeTitle.insert();
        return animeTitle;
    }

    static List<AnimeTitle> titles(String... names) {
        List<AnimeTitle> list = new ArrayList<>();
        for (String name : names) {
            AnimeTitle animeTitle = new AnimeTitle();
            animeTitle.setTitle(name);
            list.add(animeTitle);
        }
        return list;
    }

    @Test
    public void animeListKeepsMainRomajiAndOfficialEnglishAndJapaneseTitles() throws Exception {
        listenOnBus();
        new AnimeList().parseAndSaveToDB("<animetitles><anime aid=\"5\">"
                + "<title type=\"main\" xml:lang=\"x-jat\">Main</title>"
                + "<title type=\"official\" xml:lang=\"en\">English</title>"
                + "<title type=\"official\" xml:lang=\"ja\">Japanese</title>"
                + "<title type=\"official\" xml:lang=\"de\">German</title>"
                + "<title type=\"synonym\" xml:lang=\"en\">Synonym</title>"
                + "<title type=\"short\" xml:lang=\"x-jat\">Short</title>"
                + "</anime></animetitles>");
        assertEquals(Arrays.asList(true), posted);
        assertEquals(Arrays.asList("English", "Japanese", "Main"), AnimeInfoTest.titles(AnimeTitle.getAll()));
        assertEquals(5, AnimeTitle.getAll().get(0).getAnime_id().intValue());
    }

    @Test
    public void animeListThatCannotBeReadPostsFailureAndSavesNothing() throws Exception {
        listenOnBus();
        new AnimeList().parseAndSaveToDB("<animetitles><anime aid=\"1\"><title type=");
        new AnimeList().parseAndSaveToDB("<animetitles><anime><title type=\"main\" xml:lang=\"x-jat\">No aid</title></anime></animetitles>");
        assertEquals(Arrays.asList(false, false), posted);
        assertTrue(AnimeTitle.isEmpty());
    }

    @Test
    public void titleQueriesLeaveOutJapaneseAndQuotedTitles() throws Exception {
        title(1, "Bleach", "x-jat", "main");
        title(1, "ブリーチ", "ja", "official");
        title(2, "\"Quoted\"", "x-jat", "main");
        title(3, "akira", "x-jat", "main");
        title(3, "akira", "en", "official");

        assertEquals(Arrays.asList("Bleach", "akira"), AnimeInfoTest.titles(AnimeTitle.getAllMainTitles()));
        assertEquals(Arrays.asList("Bleach"), AnimeInfoTest.titles(AnimeTitle.queryAnimeTitles("lea")));

        assertTrue(AnimeTitle.toggleFavorite(3));
        assertTrue(AnimeTitle.toggleFavorite(1));
        assertFalse(AnimeTitle.isFavorite(2));
        assertEquals(Arrays.asList("Bleach", "akira"), AnimeInfoTest.titles(AnimeTitle.getFavorites()));
        assertFalse(AnimeTitle.toggleFavorite(1));
        assertEquals(Arrays.asList("akira"), AnimeInfoTest.titles(AnimeTitle.getFavorites()));
    }

    static List<String> filtered(AnimeTitleAdapter adapter, String query) throws Exception {
        List<String> result = new ArrayList<>();
        adapter.getFilter().filter(query, count -> {
            for (int i = 0; i < count; i++) {
                result.add(adapter.getItem(i).getTitle());
            }
        });
        waitFor(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void adapterFiltersHighlightsAndIndexesSections() throws Exception {
        AnimeTitleAdapter adapter = new AnimeTitleAdapter(RuntimeEnvironment.getApplication(),
                titles("Akira", "akiba", "Bleach", "Cobra"));
        assertEquals(Arrays.asList("Bleach"), filtered(adapter, "eac"));
        assertEquals(Arrays.asList("Akira", "akiba"), filtered(adapter, "AKI"));
        assertArrayEquals(new Object[]{"A"}, adapter.getSections());
        assertEquals(4, filtered(adapter, "").size());

        Spanned highlighted = (Spanned) adapter.highlight("MON", "Pokémon Pokemon");
        BackgroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(4, highlighted.getSpanStart(spans[0]));
        assertEquals(7, highlighted.getSpanEnd(spans[0]));
        assertEquals(12, highlighted.getSpanStart(spans[1]));
        assertFalse(adapter.highlight("xyz", "Cobra") instanceof Spanned);

        assertArrayEquals(new Object[]{"A", "B", "C"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(2, adapter.getSectionForPosition(3));
    }

    @Test
    public void daysBetweenDatesCountsWholeDays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        long hour = 60L * 60 * 1000;
        Date start = new Date(0);
        assertEquals(6, main.getDaysBetweenDates(start, new Date(7 * 24 * hour - hour)));
        assertEquals(7, main.getDaysBetweenDates(start, new Date(7 * 24 * hour)));
        assertEquals(-1, main.getDaysBetweenDates(new Date(24 * hour), start));
    }
}
