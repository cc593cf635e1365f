/*
 * Stores one recommendation row: a type, a user id and the text, linked to an Anime by an ORMLite
 * foreign field. A DAO fetched once from the application's database helper when the class loads
 * handles writes and lookups. getByAnimeId reads the anime_id column that the foreign field fills.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class Recommendation {
    private static Dao<Recommendation, Integer> dao;
    private static String TAG = "Recommendation DAO";

    /**
     * Row key generated on insert; it is the only key, because this type has no separate id field.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private String type;

    @DatabaseField
    private Integer userID;

    @DatabaseField
    private String text;

    /**
     * Persisted as the Anime's id in column anime_id; a row built with the empty constructor has
     * no parent and so no anime to be found by.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public Recommendation() {
    }

    public Recommendation(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getRecommendationDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public static List<Recommendation> getByAnimeId(Integer anime_id) throws SQLException {
        // Returns all recommendations stored for the anime id, or an empty list when there are
        // none.
        return dao.queryForEq("anime_id", anime_id);
    }
}
