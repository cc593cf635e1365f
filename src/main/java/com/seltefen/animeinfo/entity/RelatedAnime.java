/*
 * Maps one related-anime link of an anime record to an ORMLite table; the rows are read per anime
 * with getByAnimeId, and getId and getTitle give the other anime's aid and title.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * Related-anime row linked to an Anime through the column anime_id. id is the related anime's aid.
 */
@DatabaseTable
public class RelatedAnime {
    private static Dao<RelatedAnime, Integer> dao;

    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String title;

    /**
     * Stored in the column anime_id, named after this field, which holds the owning Anime's id;
     * getByAnimeId filters on it, so it selects the links from an anime, not the links to it.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public RelatedAnime() {
    }

    public RelatedAnime(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getRelatedAnimeDAO();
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

    public void setType(String type) {
        this.type = type;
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

    public static List<RelatedAnime> getByAnimeId(Integer anime_id) throws SQLException {
        return dao.queryForEq("anime_id", anime_id);
    }
}
