/*
 * Turns an anime XML document into one Anime with its child lists and stores them, and reads them
 * back by id. parseXMLAndSaveToDB walks the XML with a pull parser and a MODE state machine.
 * Section tags at depth 2 pick a mode, inner start tags build child objects from positional
 * attributes, and end tags copy the last text seen into the current object. It then calls insert,
 * which writes the anime row and every child in one SQLite transaction. getAnimeFromDB rebuilds an
 * instance from the stored row and each child type's getByAnimeId.
 */
package com.seltefen.animeinfo.entity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@DatabaseTable
public class Anime {

    /**
     * One DAO is shared by all instances and static methods. It is set once when the class loads.
     */
    private static Dao<Anime, Integer> dao;
    /**
     * Log tag for every parse and database error logged by this class.
     */
    private static final String TAG = "*** ANIME DAO ***";

    /**
     * The three formats are tried from most to least precise when parsing start and end dates.
     * They are instance fields, so each Anime has its own formatter objects.
     */
    private final SimpleDateFormat dateFormatFull = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat dateFormatYearAndMonth = new SimpleDateFormat("yyyy-MM");
    private final SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");

    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String type;
    @DatabaseField
    private Integer episodeCount;
    @DatabaseField
    private Date startDate;
    @DatabaseField
    private Date endDate;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;
    @DatabaseField
    private String description;
    @DatabaseField
    private Integer ratingCount;
    @DatabaseField
    private Float rating;
    @DatabaseField
    private String picture;

    /**
     * Holds the raw XML of the last parse. It is only assigned, never read, and not persisted.
     */
    private String animeXML; //only used for parsing

    private List<AnimeTitle> animeTitles;
    private List<RelatedAnime> relatedAnime;
    private List<SimilarAnime> similarAnime;
    private List<Recommendation> recommendations;
    private List<Creator> creators;
    private List<Category> categories;
    private List<Tag> tags;
    private List<Character> characters;
    private List<Episode> episodes;

    static {
        setupDAO();
    }

    public Anime() {
    }

    /**
     * Only sets the primary key. Every other field and every list stays null until parsed or set.
     */
    public Anime(Integer id) {
        this.id = id;
    }

    /**
     * If the database helper throws SQLException, the trace is printed and dao remains null.
     */
    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getAnimeDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates fresh empty lists before parsing. This discards any items from an earlier parse of
     * the same instance, and it lets insert loop over every list without null checks.
     */
    private void initializeMainLists() {
        animeTitles = new ArrayList<AnimeTitle>();
        relatedAnime = new ArrayList<RelatedAnime>();
        similarAnime = new ArrayList<SimilarAnime>();
        recommendations = new ArrayList<Recommendation>();
        creators = new ArrayList<Creator>();
        categories = new ArrayList<Category>();
        tags = new ArrayList<Tag>();
        characters = new ArrayList<Character>();
        episodes = new ArrayList<Episode>();
    }

    /**
     * Fills this instance from the XML and then persists it. Nothing is written to the database
     * until the whole document has been walked, so a parse error thrown partway leaves the
     * database untouched.
     */
    public void parseXMLAndSaveToDB(String animeXML) throws Exception {

        this.animeXML = animeXML;

        try {

            initializeMainLists();

            // These hold the child object currently being built. They survive across loop
            // iterations because one child's attributes, inner text elements and end tags arrive
            // as separate events.
            SimilarAnime simanime = null;
            RelatedAnime relatedanime = null;
            Recommendation rec = null;
            Creator creator = null;
            Category category = null;
            Tag tag = null;
            Character chara = null;
            Episode episode = null;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names, so prefixed tags are still
            // compared by their bare names.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(animeXML));
            int eventType = xpp.getEventType();

            // Holds the most recent TEXT event. Each END_TAG branch uses this value as the content
            // of the element that is closing.
            String text = "";
            MODE mode = MODE.ANIME;
            // One iteration handles one parser event. The mode carries context between events, for
            // example that a closing name belongs to a category and not to a creator.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // For TEXT events getName returns null. Name is only compared inside the START_TAG
                // and END_TAG branches.
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Depth 2 means a direct child of the root element. Only at that depth
                        // does a tag switch the section mode, so a nested description or picture
                        // inside a character or category does not.
                        if (name.equalsIgnoreCase("titles") && xpp.getDepth() == 2) {
                            mode = MODE.TITLES;
                        } else if (name.equalsIgnoreCase("relatedanime") && xpp.getDepth() == 2) {
                            mode = MODE.RELATED_ANIME;
                        } else if (name.equalsIgnoreCase("similaranime") && xpp.getDepth() == 2) {
                            mode = MODE.SIMILAR_ANIME;
                        } else if (name.equalsIgnoreCase("recommendations") && xpp.getDepth() == 2) {
                            mode = MODE.RECOMMENDATIONS;
                        } else if (name.equalsIgnoreCase("url") && xpp.getDepth() == 2) {
                            mode = MODE.URL;
                        } else if (name.equalsIgnoreCase("creators") && xpp.getDepth() == 2) {
                            mode = MODE.CREATORS;
                        } else if (name.equalsIgnoreCase("description") && xpp.getDepth() == 2) {
                            mode = MODE.DESCRIPTION;
                        } else if (name.equalsIgnoreCase("ratings") && xpp.getDepth() == 2) {
                            mode = MODE.RATINGS;
                        } else if (name.equalsIgnoreCase("picture") && xpp.getDepth() == 2) {
                            mode = MODE.PICTURE;
                        } else if (name.equalsIgnoreCase("categories") && xpp.getDepth() == 2) {
                            mode = MODE.CATEGORIES;
                        } else if (name.equalsIgnoreCase("tags") && xpp.getDepth() == 2) {
                            mode = MODE.TAGS;
                        } else if (name.equalsIgnoreCase("characters") && xpp.getDepth() == 2) {
                            mode = MODE.CHARACTERS;
                        } else if (name.equalsIgnoreCase("episodes") && xpp.getDepth() == 2) {
                            mode = MODE.EPISODES;
                        } else {

                            // Only the title whose first two attributes are x-jat and main becomes
                            // the anime title. Other titles leave the mode at TITLES, and nothing
                            // is added to animeTitles during parsing.
                            if (mode == MODE.TITLES && name.equalsIgnoreCase("title")) {
                                // Attributes are read by position, not by name. A document with a
                                // different attribute order would fill the wrong fields.
                                if (xpp.getAttributeValue(0).equals("x-jat") && xpp.getAttributeValue(1).equals("main")) {
                                    mode = MODE.ANIME_TITLE;
                                }
                            } else if (mode == MODE.RELATED_ANIME && name.equalsIgnoreCase("anime")) {
                                // Attribute 0 is the related id and attribute 1 the type. The
                                // element's own text becomes the title when it closes, and the
                                // object is added to the list at that point.
                                relatedanime = new RelatedAnime(this);
                                relatedanime.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                relatedanime.setType(xpp.getAttributeValue(1));
                                mode = MODE.RELATED_ANIME_INSTANCE;
                            } else if (mode == MODE.SIMILAR_ANIME && name.equalsIgnoreCase("anime")) {
                                // The three positional attributes are id, approval and total, each
                                // parsed with Integer.valueOf. A non-numeric value throws
                                // NumberFormatException, which aborts the whole parse.
                                simanime = new SimilarAnime(this);
                                simanime.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                simanime.setApproval(Integer.valueOf(xpp.getAttributeValue(1)));
                                simanime.setTotal(Integer.valueOf(xpp.getAttributeValue(2)));
                                mode = MODE.SIMILAR_ANIME_INSTANCE;
                            } else if (mode == MODE.RECOMMENDATIONS && name.equalsIgnoreCase("recommendation")) {
                                // Attribute 0 is the type and attribute 1 the user id. The
                                // recommendation text is set, and the object listed, at its end
                                // tag.
                                rec = new Recommendation(this);
                                rec.setType(xpp.getAttributeValue(0));
                                rec.setUserID(Integer.valueOf(xpp.getAttributeValue(1)));
                                mode = MODE.RECOMMENDATION;
                            } else if (mode == MODE.CREATORS && name.equalsIgnoreCase("name")) {
                                // Within creators, each name element is one creator. Attribute 0
                                // is its id and attribute 1 its type, and the text becomes the
                                // creator name at the end tag.
                                creator = new Creator(this);
                                creator.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                creator.setType(xpp.getAttributeValue(1));
                                mode = MODE.CREATOR;
                            } else if (mode == MODE.RATINGS && name.equalsIgnoreCase("permanent")) {
                                // Only the permanent rating is read. Its attribute 0 is the vote
                                // count, and its text becomes the anime rating when it closes.
                                // Other children of ratings change nothing.
                                setRatingCount(Integer.valueOf(xpp.getAttributeValue(0)));
                                mode = MODE.RATING;
                            } else if (mode == MODE.CATEGORIES) {
                                if (name.equalsIgnoreCase("category")) {
                                    category = new Category(this);
                                    category.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                    category.setParentid(Integer.valueOf(xpp.getAttributeValue(1)));
                                    // Boolean.valueOf yields true only for "true" in any letter
                                    // case. Every other value, including a missing one, yields
                                    // false.
                                    category.setHentai(Boolean.valueOf(xpp.getAttributeValue(2)));
                                    category.setWeight(Integer.valueOf(xpp.getAttributeValue(3)));
                                } else if (name.equalsIgnoreCase("name")) {
                                    mode = MODE.CATEGORY_NAME;
                                } else if (name.equalsIgnoreCase("description")) {
                                    mode = MODE.CATEGORY_DESCRIPTION;
                                }
                            } else if (mode == MODE.TAGS) {
                                // Tags follow the same pattern as categories. Attribute 0 is the
                                // id, 1 the approval and 2 the spoiler flag, and the child
                                // elements name, count and description fill the rest.
                                if (name.equalsIgnoreCase("tag")) {
                                    tag = new Tag(this);
                                    tag.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                    tag.setApproval(Integer.valueOf(xpp.getAttributeValue(1)));
                                    tag.setSpoiler(Boolean.valueOf(xpp.getAttributeValue(2)));
                                } else if (name.equalsIgnoreCase("name")) {
                                    mode = MODE.TAG_NAME;
                                } else if (name.equalsIgnoreCase("count")) {
                                    mode = MODE.TAG_COUNT;
                                } else if (name.equalsIgnoreCase("description")) {
                                    mode = MODE.TAG_DESCRIPTION;
                                }
                            } else if (mode == MODE.CHARACTERS) {
                                // A character start tag creates the object that the rating, name,
                                // gender, description, picture and seiyuu branches below fill.
                                // Those children must come after it, or chara is null.
                                if (name.equalsIgnoreCase("character")) {
                                    chara = new Character(this);
                                    chara.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                    chara.setType(xpp.getAttributeValue(1));
                                } else if (name.equalsIgnoreCase("rating")) {
                                    // The votes come from the rating element's attribute. The
                                    // rating value itself is its text, read at the end tag in
                                    // CHARACTER_RATING mode.
                                    chara.setVotes(Integer.valueOf(xpp.getAttributeValue(0)));
                                    mode = MODE.CHARACTER_RATING;
                                } else if (name.equalsIgnoreCase("name")) {
                                    mode = MODE.CHARACTER_NAME;
                                } else if (name.equalsIgnoreCase("gender")) {
                                    mode = MODE.CHARACTER_GENDER;
                                } else if (name.equalsIgnoreCase("description")) {
                                    mode = MODE.CHARACTER_DESCRIPTION;
                                } else if (name.equalsIgnoreCase("picture")) {
                                    mode = MODE.CHARACTER_PICTURE;
                                } else if (name.equalsIgnoreCase("seiyuu")) {
                                    // The seiyuu is added to the character right away. Its name
                                    // arrives later as text and is written to the last seiyuu in
                                    // the list. The picture attribute is read only when exactly
                                    // two attributes exist, for example an id plus a picture.
                                    Seiyuu seiyuu = new Seiyuu(chara);
                                    seiyuu.setId(Integer.parseInt(xpp.getAttributeValue(0)));
                                    if (xpp.getAttributeCount() == 2) {
                                        seiyuu.setPicture(xpp.getAttributeValue(1));
                                    }
                                    chara.getSeiyuus().add(seiyuu);
                                    mode = MODE.CHARACTER_SEIYUU;
                                }
                            } else if (mode == MODE.EPISODES) {
                                if (name.equalsIgnoreCase("episode")) {
                                    // Attribute 0 is the episode id. The epno, length, airdate,
                                    // rating and title children fill the rest of the object.
                                    episode = new Episode(this);
                                    episode.setId(Integer.valueOf(xpp.getAttributeValue(0)));
                                } else if (name.equalsIgnoreCase("epno")) {
                                    // Attribute 0 of epno is stored as the number type, and the
                                    // text becomes the episode number.
                                    episode.setEpNoType(Integer.valueOf(xpp.getAttributeValue(0)));
                                    mode = MODE.EP_NO;
                                } else if (name.equalsIgnoreCase("length")) {
                                    mode = MODE.EP_LENGTH;
                                } else if (name.equalsIgnoreCase("airdate")) {
                                    mode = MODE.EP_AIR_DATE;
                                } else if (name.equalsIgnoreCase("rating")) {
                                    episode.setVotes(Integer.valueOf(xpp.getAttributeValue(0)));
                                    mode = MODE.EP_RATING;
                                } else if (name.equalsIgnoreCase("title")) {
                                    // Only a title whose first attribute is en switches the mode.
                                    // Titles in other languages leave it at EPISODES, so their end
                                    // tags change nothing.
                                    if (xpp.getAttributeValue(0).equals("en")) {
                                        mode = MODE.EP_TITLE;
                                    }
                                }
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Whitespace between tags is also a TEXT event, so the text held here may
                        // belong to the element just closed or to the gap before it.
                        text = xpp.getText();
                        break;

                    // End tags are dispatched mainly by mode, not by name. Each item mode consumes
                    // the text and then falls back to its section mode for the next item.
                    case XmlPullParser.END_TAG:

                        // ANIME is only the starting mode, and no branch sets it again. So type,
                        // episodecount, startdate and enddate are read only when they appear
                        // before the first recognised section tag.
                        if (mode == MODE.ANIME) {
                            if (name.equalsIgnoreCase("type")) {
                                setType(text);
                            } else if (name.equalsIgnoreCase("episodecount")) {
                                setEpisodeCount(Integer.valueOf(text));
                            } else if (name.equalsIgnoreCase("startdate")) {
                                // For example, "2001-04-03" is parsed by the full format,
                                // "2001-04" fails it and is parsed as year and month, and "2001"
                                // falls through to the year format. If the year format also fails,
                                // its ParseException aborts the parse.
                                try {
                                    setStartDate(dateFormatFull.parse(text));
                                } catch (ParseException e) {
                                    try {
                                        setStartDate(dateFormatYearAndMonth.parse(text));
                                    } catch (ParseException e1) {
                                        setStartDate(dateFormatYear.parse(text));
                                    }
                                } //end parse exception
                            } else if (name.equalsIgnoreCase("enddate")) {
                                try {
                                    setEndDate(dateFormatFull.parse(text));
                                } catch (ParseException e) {
                                    try {
                                        setEndDate(dateFormatYearAndMonth.parse(text));
                                    } catch (ParseException e1) {
                                        setEndDate(dateFormatYear.parse(text));
                                    }
                                } //end parse exception
                            }
                        } else if (mode == MODE.ANIME_TITLE) {
                            // Returning to TITLES lets the remaining title elements be checked for
                            // the main title.
                            setTitle(text);
                            mode = MODE.TITLES;
                        } else if (mode == MODE.RELATED_ANIME_INSTANCE) {
                            relatedanime.setTitle(text);
                            // A related anime is added only once its text has been set, so the
                            // list holds complete items only.
                            getRelatedAnime().add(relatedanime);
                            mode = MODE.RELATED_ANIME;
                        } else if (mode == MODE.SIMILAR_ANIME_INSTANCE) {
                            simanime.setTitle(text);
                            getSimilarAnime().add(simanime);
                            mode = MODE.SIMILAR_ANIME;
                        } else if (mode == MODE.RECOMMENDATION) {
                            rec.setText(text);
                            getRecommendations().add(rec);
                            mode = MODE.RECOMMENDATIONS;
                        } else if (mode == MODE.URL) {
                            if (name.equalsIgnoreCase("url")) {
                                setUrl(text);
                            }
                        } else if (mode == MODE.CREATOR) {
                            creator.setName(text);
                            getCreators().add(creator);
                            mode = MODE.CREATORS;
                        } else if (mode == MODE.DESCRIPTION) {
                            // The name and depth check ignores end tags of any nested elements, so
                            // only the closing description of the root's direct child is stored.
                            if (name.equalsIgnoreCase("description") && xpp.getDepth() == 2) {
                                setDescription(text);
                            }
                        } else if (mode == MODE.RATING) {
                            // Float.valueOf throws NumberFormatException for non-numeric text.
                            // This is caught by the general handler below, logged and rethrown, so
                            // the anime is not inserted.
                            setRating(Float.valueOf(text));
                            mode = MODE.RATINGS;
                        } else if (mode == MODE.PICTURE) {
                            if (name.equalsIgnoreCase("picture") && xpp.getDepth() == 2) {
                                setPicture(text);
                            }
                        } else if (mode == MODE.CATEGORY_NAME) {
                            // The name is stored but the category is not yet listed. It joins the
                            // list only when its description closes, so a category without a
                            // description is not kept.
                            category.setName(text);
                            mode = MODE.CATEGORIES;
                        } else if (mode == MODE.CATEGORY_DESCRIPTION) {
                            category.setDescription(text);
                            getCategories().add(category);
                            mode = MODE.CATEGORIES;
                        } else if (mode == MODE.TAG_NAME) {
                            tag.setName(text);
                            mode = MODE.TAGS;
                        } else if (mode == MODE.TAG_COUNT) {
                            // Integer.valueOf on the count text. Whitespace or a non-number throws
                            // and aborts the parse.
                            tag.setCount(Integer.valueOf(text));
                            mode = MODE.TAGS;
                        } else if (mode == MODE.TAG_DESCRIPTION) {
                            tag.setDescription(text);
                            // As with categories, a tag reaches the list only when its description
                            // closes.
                            getTags().add(tag);
                            mode = MODE.TAGS;
                        } else if (mode == MODE.CHARACTER_RATING) {
                            chara.setRating(Float.valueOf(text));
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.CHARACTER_NAME) {
                            chara.setName(text);
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.CHARACTER_GENDER) {
                            chara.setGender(text);
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.CHARACTER_DESCRIPTION) {
                            chara.setDescription(text);
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.CHARACTER_PICTURE) {
                            chara.setPicture(text);
                            // A character is added to the list when its picture element closes, so
                            // a character with no picture is not kept.
                            getCharacters().add(chara);
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.CHARACTER_SEIYUU) {
                            // Writes the name to the most recently added seiyuu, which is the one
                            // opened by the matching seiyuu start tag.
                            chara.getSeiyuus().get(chara.getSeiyuus().size() - 1).setName(text);
                            mode = MODE.CHARACTERS;
                        } else if (mode == MODE.EP_NO) {
                            episode.setEpNo(text);
                            mode = MODE.EPISODES;
                        } else if (mode == MODE.EP_LENGTH) {
                            episode.setLength(Integer.valueOf(text));
                            mode = MODE.EPISODES;
                        } else if (mode == MODE.EP_AIR_DATE) {
                            // Unlike the anime start and end dates, air dates accept only the full
                            // yyyy-MM-dd format. A ParseException here aborts the parse.
                            episode.setAirDate(dateFormatFull.parse(text));
                            mode = MODE.EPISODES;
                        } else if (mode == MODE.EP_RATING) {
                            episode.setRating(Float.valueOf(text));
                            mode = MODE.EPISODES;
                        } else if (mode == MODE.EP_TITLE) {
                            episode.setTitle(text);
                            mode = MODE.EPISODES;
                            // Episodes join the list when their English title closes. An episode
                            // without an English title is not kept.
                            getEpisodes().add(episode);
                        }
                        break;

                    default:
                        break;

                }
                // Advancing at the end of the loop means the first event, read before the loop, is
                // handled too.
                eventType = xpp.next(); //setup next xml parser node context
            } //end while loop

            // Runs only after END_DOCUMENT, with every child list complete.
            insert();

        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * True when a row with this id exists in the anime table. Child tables are not checked.
     */
    public static Boolean animeIsCached(Integer id) throws SQLException {
        return dao.queryForId(id) != null;
    }

    /**
     * The anime row is loaded first, then each child list is read by anime id and attached. The
     * row must exist, since the setters are called on the returned object without a check.
     * animeIsCached can confirm this first.
     */
    public static Anime getAnimeFromDB(Integer id) throws SQLException {
        Anime anime = dao.queryForId(id);

        anime.setAnimeTitles(AnimeTitle.getByAnimeId(id));
        anime.setCategories(Category.getByAnimeId(id));
        // The full name is needed because Character here means the entity class, not
        // java.lang.Character.
        anime.setCharacters(com.seltefen.animeinfo.entity.Character.getByAnimeId(id));
        anime.setCreators(Creator.getByAnimeId(id));
        anime.setEpisodes(Episode.getByAnimeId(id));
        anime.setRecommendations(Recommendation.getByAnimeId(id));
        anime.setRelatedAnime(RelatedAnime.getByAnimeId(id));
        anime.setSimilarAnime(SimilarAnime.getByAnimeId(id));
        anime.setTags(Tag.getByAnimeId(id));

        return anime;
    }

    /**
     * The anime row is created before its children. The id comes from the data, so creating an id
     * that already exists fails. All rows are written in one transaction, so a failing child insert
     * leaves none of them in place.
     */
    public void insert() throws SQLException {
        // The helper's writable database is used to open the transaction around the ORMLite calls
        // below.
        SQLiteDatabase db = AnimeInfoApplication.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            //insert this anime object
            dao.create(this);

            //insert all of this anime's related data
            for (com.seltefen.animeinfo.entity.Character c : characters) {
                c.insert();
            }
            for (Creator c : creators) {
                c.insert();
            }
            for (Episode e : episodes) {
                e.insert();
            }
            for (Recommendation r : recommendations) {
                r.insert();
            }
            for (RelatedAnime r : relatedAnime) {
                r.insert();
            }
            for (SimilarAnime s : similarAnime) {
                s.insert();
            }
            for (Tag t : tags) {
                t.insert();
            }
            for (Category c : categories) {
                c.insert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates only the anime row. Child lists are not written.
     */
    public void update() throws SQLException {
        dao.update(this);
    }

    /**
     * Deletes only the anime row by its id. Child rows are left in their tables.
     */
    public void delete() throws SQLException {
        dao.delete(this);
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Integer getEpisodeCount() {
        return episodeCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public Float getRating() {
        return rating;
    }

    public String getPicture() {
        return picture;
    }

    public List<AnimeTitle> getAnimeTitles() {
        return animeTitles;
    }

    /**
     * Returns the first title whose language is en, ignoring case, else the main title. After a
     * parse animeTitles is empty, so the main title is returned. After getAnimeFromDB the stored
     * titles are searched.
     */
    public String getEnglishTitle() {
        for (AnimeTitle animeTitle : animeTitles) {
            if (animeTitle.getLanguage().equalsIgnoreCase("en")) {
                return animeTitle.getTitle();
            }
        }
        return getTitle();
    }

    /**
     * Returns the first title whose language is ja, or null when none matches. Unlike the English
     * lookup, it has no fallback.
     */
    public String getJapaneseTitle() {
        for (AnimeTitle animeTitle : animeTitles) {
            if (animeTitle.getLanguage().equalsIgnoreCase("ja")) {
                return animeTitle.getTitle();
            }
        }
        return null;
    }

    public List<RelatedAnime> getRelatedAnime() {
        return relatedAnime;
    }

    public List<SimilarAnime> getSimilarAnime() {
        return similarAnime;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Creator> getCreators() {
        return creators;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<com.seltefen.animeinfo.entity.Character> getCharacters() {
        return characters;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * Returns this instance's own formatter, not a copy, so callers that format with it share its
     * state.
     */
    public SimpleDateFormat getDateFormatFull() {
        return dateFormatFull;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEpisodeCount(Integer episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setAnimeTitles(List<AnimeTitle> animeTitles) {
        this.animeTitles = animeTitles;
    }

    public void setRelatedAnime(List<RelatedAnime> relatedAnime) {
        this.relatedAnime = relatedAnime;
    }

    public void setSimilarAnime(List<SimilarAnime> similarAnime) {
        this.similarAnime = similarAnime;
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        this.recommendations = recommendations;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCreators(List<Creator> creators) {
        this.creators = creators;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setCharacters(List<com.seltefen.animeinfo.entity.Character> characters) {
        this.characters = characters;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    /**
     * Section modes such as TITLES or CATEGORIES are entered at depth 2 and last until the next
     * section tag. Item modes such as TAG_NAME or EP_RATING mark which text the next end tag
     * should consume, and then hand control back to their section mode.
     */
    private enum MODE {ANIME, TITLES, ANIME_TITLE, RELATED_ANIME, RELATED_ANIME_INSTANCE,
        SIMILAR_ANIME, SIMILAR_ANIME_INSTANCE, RECOMMENDATIONS, RECOMMENDATION, URL, CREATORS,
        CREATOR, DESCRIPTION, RATINGS, RATING, PICTURE, CATEGORIES, CATEGORY_NAME,
        CATEGORY_DESCRIPTION, TAGS, TAG_NAME, TAG_COUNT, TAG_DESCRIPTION, CHARACTERS, CHARACTER_RATING,
        CHARACTER_NAME, CHARACTER_GENDER, CHARACTER_DESCRIPTION, CHARACTER_PICTURE, CHARACTER_SEIYUU,
        EPISODES, EP_NO, EP_LENGTH, EP_AIR_DATE, EP_RATING, EP_TITLE}

}
