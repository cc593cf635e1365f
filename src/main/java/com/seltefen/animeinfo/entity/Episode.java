/*
 * Holds one episode row: its id, number, number type, length, air date, votes, rating and title.
 * ORMLite links it to an Anime through a foreign field. A DAO is fetched once from the
 * application's database helper when the class loads, and insert, update and delete go through it.
 * getByAnimeId returns all episodes of one anime through the anime_id column that the foreign
 * field maps to. A failed DAO lookup leaves the DAO null, so later calls throw a
 * NullPointerException.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class Episode {
    private static Dao<Episode, Integer> dao;
    private static String TAG = "Episode DAO";

    /**
     * Generated row key, separate from id, which the caller fills in and which is not unique
     * across anime.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private Integer epNoType;

    /**
     * Kept as text rather than a number, so the value is stored exactly as given.
     */
    @DatabaseField
    private String epNo;

    @DatabaseField
    private Integer length;

    @DatabaseField
    private Date airDate;

    @DatabaseField
    private Integer votes;

    @DatabaseField
    private Float rating;

    @DatabaseField
    private String title;

    /**
     * Stored as the parent's id in column anime_id; it must be set through the Anime constructor
     * for getByAnimeId to find the row.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public Episode() {
    }

    public Episode(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getEpisodeDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEpNoType() {
        return epNoType;
    }

    public void setEpNoType(Integer epNoType) {
        this.epNoType = epNoType;
    }

    public String getEpNo() {
        return epNo;
    }

    public void setEpNo(String epNo) {
        this.epNo = epNo;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Date getAirDate() {
        return airDate;
    }

    public void setAirDate(Date airDate) {
        this.airDate = airDate;
    }

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public static List<Episode> getByAnimeId(Integer anime_id) throws SQLException {
        // Matches the anime_id column; an anime with no stored episodes gives an empty list.
        return dao.queryForEq("anime_id", anime_id);
    }
}
