/*
 * Tests the parser's rules on small hand-written records and the info screen's texts when parts
 * are missing. A helper wraps the given sections in an anime element that always has a type and
 * hands it to parseXMLAndSaveToDB. The tests read back what was saved, check that unreadable input
 * throws and saves nothing, and open the screen on a sparse record.
 */
package com.seltefen.animeinfo;

import android.content.Intent;
import android.view.View;

import com.seltefen.animeinfo.activity.AnimeInfoActivity;
import com.seltefen.animeinfo.activity.MainActivity;
import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.Episode;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class AnimeRulesTest extends AppTest {

    /** An anime record with these sections after the type. */
    static Anime parse(int aid, String sections) throws Exception {
        Anime anime = new Anime(aid);
        // The sections are spliced into the string as given, so a test can pass malformed XML.
        anime.parseXMLAndSaveToDB("<anime id=\"" + aid + "\"><type>TV Series</type>" + sections + "</anime>");
        return anime;
    }

    @Test
    public void parserReadsEachSectionAndKeepsOnlyCompleteEntries() throws Exception {
        parse(5, "<episodecount>3</episodecount><startdate>2004-05</startdate><enddate>2004</enddate>"
                + "<titles><title xml:lang=\"en\" type=\"official\">English</title>"
                + "<title xml:lang=\"x-jat\" type=\"main\">Main</title></titles>"
                + "<url>http://example.com</url>"
                + "<ratings><permanent count=\"3\">6.5</permanent><temporary count=\"4\">7.0</temporary></ratings>"
                + "<picture>5.jpg</picture>"
                + "<categories><category id=\"1\" parentid=\"0\" hentai=\"false\" weight=\"1\"><name>kept</name>"
                + "<description>Has one.</description></category>"
                + "<category id=\"2\" parentid=\"0\" hentai=\"false\" weight=\"1\"><name>dropped</name></category></categories>"
                + "<characters><character id=\"9\" type=\"main\"><rating votes=\"1\">5.0</rating><name>Hero</name>"
                + "<picture>9.jpg</picture><seiyuu id=\"3\">Voice</seiyuu></character></characters>"
                + "<episodes><episode id=\"1\"><epno type=\"1\">1</epno><airdate>2004-05-02</airdate>"
                + "<title xml:lang=\"en\">Kept</title></episode>"
                + "<episode id=\"2\"><epno type=\"1\">2</epno><title xml:lang=\"ja\">Dropped</title></episode></episodes>");
        Anime anime = Anime.getAnimeFromDB(5);
        // The main title wins over the official English one.
        assertEquals("Main", anime.getTitle());
        assertEquals(3, anime.getEpisodeCount().intValue());
        // Partial dates are completed with the first day: 2004-05 becomes 2004-05-01 and 2004
        // becomes 2004-01-01.
        assertEquals("2004-05-01", TitleListTest.DAY.format(anime.getStartDate()));
        assertEquals("2004-01-01", TitleListTest.DAY.format(anime.getEndDate()));
        assertEquals("http://example.com", anime.getUrl());
        // The permanent rating, 6.5 from 3 votes, is kept; the temporary 7.0 is not.
        assertEquals(6.5f, anime.getRating(), 0);
        assertEquals(3, anime.getRatingCount().intValue());
        assertEquals("5.jpg", anime.getPicture());
        assertEquals(1, anime.getCategories().size());
        // The category without a description is dropped.
        assertEquals("kept", anime.getCategories().get(0).getName());
        assertEquals("9.jpg", anime.getCharacters().get(0).getPicture());
        // The voice actor is linked to character_id 1, the generated key of the only character
        // saved.
        assertEquals(1, AnimeInfoApplication.getDatabaseHelper().getSeiyuuDAO().queryForEq("character_id", 1).size());
        List<String> episodes = new ArrayList<>();
        for (Episode episode : anime.getEpisodes()) {
            episodes.add(episode.getTitle());
        }
        // Only the episode with an English title survives.
        assertEquals(Arrays.asList("Kept"), episodes);
    }

    @Test
    public void parserThrowsAndSavesNothingWhenAPartCannotBeRead() throws Exception {
        // In order: a title without a type, a non-numeric count, an unreadable start date, an
        // episode airdate lacking its day (a form the anime dates accept) and cut-off XML.
        String[] unreadable = {"<titles><title xml:lang=\"x-jat\">No type</title></titles>",
                "<episodecount>twelve</episodecount>", "<startdate>soon</startdate>",
                "<episodes><episode id=\"1\"><epno type=\"1\">1</epno><airdate>2004-05</airdate>"
                        + "<title xml:lang=\"en\">Short date</title></episode></episodes>", "<titles><title"};
        // aid runs from 1 to 5, so each case saves under its own id and the check after each
        // failure looks at that id.
        for (int aid = 1; aid <= unreadable.length; aid++) {
            try {
                parse(aid, unreadable[aid - 1]);
                fail(unreadable[aid - 1]);
            } catch (Exception expected) {
                assertFalse(Anime.animeIsCached(aid));
            }
        }
        // No episode row exists after all five failures.
        assertEquals(0, AnimeInfoApplication.getDatabaseHelper().getEpisodeDAO().countOf());
    }

    @Test
    public void infoScreenTextsForMissingParts() throws Exception {
        TitleRulesTest.title(7, "Mijikai", "x-jat", "main");
        parse(7, "<startdate>2020-02-02</startdate>"
                + "<titles><title xml:lang=\"x-jat\" type=\"main\">Mijikai</title></titles>"
                + "<description>Ends with a link http://anidb.net/a7</description>"
                + "<tags><tag id=\"1\" approval=\"1\" spoiler=\"false\"><name>short</name><count>1</count>"
                + "<description>Brief.</description></tag></tags>");
        // No MainActivity is launched here, so the bus is set directly; ThreadEnforcer.ANY lets
        // events be posted from any thread.
        setStatic(MainActivity.class, "eBus", new Bus(ThreadEnforcer.ANY));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeInfoActivity.class)
                .putExtra("aid", 7).putExtra("title", "Mijikai");
        AnimeInfoActivity info = AnimeInfoTest.open(intent).get();

        assertEquals("Mijikai", AnimeInfoTest.text(info, R.id.title));
        info.findViewById(R.id.title).performClick();
        // With only one title, a tap leaves it unchanged.
        assertEquals("Mijikai", AnimeInfoTest.text(info, R.id.title));
        assertEquals("02 Feb 2020 - ?", AnimeInfoTest.text(info, R.id.year));
        // A missing ratings section shows ? and 0 votes, and a missing url hides the link.
        assertEquals("Rating: ? (0 votes)", AnimeInfoTest.text(info, R.id.rating));
        assertEquals(View.GONE, info.findViewById(R.id.animeUrl).getVisibility());
        // Groups with no entries are left out, and here the order is checked as a list.
        assertEquals(Arrays.asList("Description", "Tags"), new ArrayList<>(AnimeInfoTest.shownGroups(info).keySet()));
    }
}
