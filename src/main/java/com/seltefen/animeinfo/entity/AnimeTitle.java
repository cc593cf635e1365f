/*
 * Maps one stored anime title row (anime id, text, language, type, favourite flag) through an
 * ORMLite DAO that is fetched once, when the class loads. Instance methods write single rows, and
 * static methods count or query them. One anime can have several rows, one per kept title.
 * toggleFavorite writes the flag to all of them, while isFavorite reads only the first. The search
 * methods return distinct anime_id and title pairs ordered by title, leaving out titles that start
 * with a double quote and Japanese titles.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class AnimeTitle {
    /**
     * Shared by all methods; if the helper throws while the class loads, this stays null and every
     * later call fails with a NullPointerException.
     */
    private static Dao<AnimeTitle, Integer> dao;

    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer anime_id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String language;

    @DatabaseField
    private String type;

    /**
     * Starts as false, so newly parsed titles are never favourites until toggled.
     */
    @DatabaseField
    private Boolean favorite = false;

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getAnimeTitleDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Integer getAnime_id() {
        return anime_id;
    }

    public void setAnime_id(Integer anime_id) {
        this.anime_id = anime_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void insert() throws SQLException {
        dao.create(this);
    }

    public void update() throws SQLException {
        dao.update(this);
    }

    public void delete() throws SQLException {
        dao.delete(this);
    }

    public static Boolean isEmpty() throws SQLException {
        return getCount() == 0;
    }

    public static long getCount() throws SQLException {
        return dao.countOf();
    }

    public static List<AnimeTitle> getAll() throws SQLException {
        return dao.queryBuilder()
                .orderBy("title", true)
                .query();
    }

    public static List<AnimeTitle> getAllMainTitles() throws SQLException {
        // The empty text becomes the pattern "%%", which matches every non-null title, so this is
        // the full filtered list.
        return queryAnimeTitles("");
    }

    public static List<AnimeTitle> getFavorites() throws SQLException {
        return dao.queryBuilder()
                .distinct().selectColumns("anime_id", "title")
                .orderBy("title", true)
                .where().eq("favorite", true).and().not()
                .like("title", "\"%").and().not().eq("language", "ja")
                .query();
    }

    // Skips titles starting with a quote and Japanese-language titles
    public static List<AnimeTitle> queryAnimeTitles(String queryText) throws SQLException {
        // A percent sign in the text is matched as itself: the backslash escapes it (ESCAPE below).
        queryText = queryText.replace("%", "\\%");
        // Example: "50%" becomes "%50\%%", which matches any title that contains the literal text
        // "50%".
        String query = "%" + queryText + "%";
        return dao.queryBuilder()
                .distinct().selectColumns("anime_id", "title")
                .orderBy("title", true)
                .where().raw("title LIKE ? ESCAPE '\\'", new SelectArg(SqlType.STRING, query)).and().not()
                .like("title", "\"%").and().not().eq("language", "ja")
                .query();
    }

    public static List<AnimeTitle> getByAnimeId(Integer anime_id) throws SQLException {
        return dao.queryForEq("anime_id", anime_id);
    }

    public static Boolean isFavorite(Integer anime_id) throws SQLException {
        List<AnimeTitle> animeTitles = getByAnimeId(anime_id);
        // The first row decides; an unknown id gives an empty list, and get(0) then throws
        // IndexOutOfBoundsException.
        return animeTitles.get(0).getFavorite();
    }

    public static Boolean toggleFavorite(Integer anime_id) throws SQLException {
        List<AnimeTitle> animeTitles = getByAnimeId(anime_id);
        // The flipped value comes from the first row and is written to every row, so all titles of
        // one anime agree; each update is a separate write.
        Boolean newFavorite = !animeTitles.get(0).getFavorite();
        for(AnimeTitle animeTitle : animeTitles) {
            animeTitle.setFavorite(newFavorite);
            animeTitle.update();
        }
        return newFavorite;
    }
}
