/*
 * Parses an XML list of anime titles, keeps the chosen titles as AnimeTitle objects, saves them in
 * one database transaction, then posts a DownloadedAnimeList event: true when everything
 * succeeded, false when any exception was thrown. Only parseAndSaveToDB is public: it fills the
 * animeList field while parsing, and insertAnimeList reads that same field afterwards, so
 * inserting always follows a finished parse. A small MODE state tells the end-tag handler whether
 * the parser is inside a title worth saving.
 */
package com.seltefen.animeinfo.entity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.seltefen.animeinfo.otto.BusUtils;
import com.seltefen.animeinfo.otto.DownloadedAnimeList;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AnimeList {
    private static final String TAG = "*** ANIME LIST ***";

    /**
     * Titles gathered by the latest parse; each call to parseAndSaveToDB replaces this list before
     * parsing starts.
     */
    private List<AnimeTitle> animeList;
    private String animeListXML;

    public void parseAndSaveToDB(String xmlString){
        try {
            this.animeListXML = xmlString;

            animeList = new ArrayList<AnimeTitle>();
            // Holds the most recent text event; it is read at the end tag of a kept title to
            // become that title's text.
            String text = "";
            // Id from the last anime start tag; every kept title after it takes this id until the
            // next anime tag.
            Integer anime_id = null;
            AnimeTitle animeTitle = null;
            MODE mode = MODE.ANIME;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(animeListXML));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("anime")) {
                            mode = MODE.ANIME;
                            // The first attribute is taken as the numeric id; a non-numeric value
                            // throws NumberFormatException, which the catch below turns into a
                            // failure event with nothing saved.
                            anime_id = Integer.valueOf(parser.getAttributeValue(0));
                        } else if (tagName.equalsIgnoreCase("title")) {
                            // Attributes are read by position, so the first one must be the type
                            // and the second the language.
                            String type = parser.getAttributeValue(0);
                            String language = parser.getAttributeValue(1);
                            // Only the main romaji title and the official English and Japanese titles are kept
                            if ((type.equalsIgnoreCase("main") && language.equalsIgnoreCase("x-jat")) ||
                                    (type.equalsIgnoreCase("official") && language.equalsIgnoreCase("en")) ||
                                    (type.equalsIgnoreCase("official") && language.equalsIgnoreCase("ja"))) {
                                mode = MODE.TITLE;
                                animeTitle = new AnimeTitle();
                                animeTitle.setAnime_id(anime_id);
                                animeTitle.setType(type);
                                animeTitle.setLanguage(language);
                            }

                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Every text event overwrites this value, including whitespace between
                        // tags, so only text read just before a title's end tag is used.
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Only in TITLE mode does an end tag store anything; animeTitle was
                        // created at the matching start tag.
                        switch (mode) {
                            default:
                            case ANIME:
                                break;
                            case TITLE:
                                if (tagName.equalsIgnoreCase("title")) {
                                    animeTitle.setTitle(text);
                                    animeList.add(animeTitle);
                                }
                                break;

                        }
                        // Resetting after any end tag stops a later end tag from adding the same
                        // title a second time.
                        mode = MODE.ANIME;
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Nothing is written until the whole document parses; a parse error earlier skips the
            // insert entirely.
            insertAnimeList();
            BusUtils.postToEventBus(new DownloadedAnimeList(true));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            BusUtils.postToEventBus(new DownloadedAnimeList(false));
        }
    }

    /**
     * All inserts run inside one transaction, so the titles are written together rather than one
     * commit each. The transaction is ended even when an insert fails.
     */
    private void insertAnimeList() throws SQLException {
        // Uses the same application database helper that supplies AnimeTitle's DAO, so the inserts
        // below run inside this transaction.
        SQLiteDatabase db = AnimeInfoApplication.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for(AnimeTitle animeTitle : animeList) {
                animeTitle.insert();
            }
            // If any insert throws, this line is skipped and endTransaction rolls back all rows;
            // the exception then reaches parseAndSaveToDB, which posts false.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * ANIME means no kept title is open; TITLE means the parser is inside a title whose text will
     * be saved.
     */
    private enum MODE {
        ANIME, TITLE;
    }
}
