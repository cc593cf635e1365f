/*
 * Maps a category of an anime record to an ORMLite table, with one DAO shared by all instances and
 * fetched once when the class is first used. Rows are written one at a time by insert and read
 * back per anime by getByAnimeId.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * Category row linked to an Anime through the column anime_id.
 */
@DatabaseTable
public class Category {
    /**
     * Assigned in the static block, so the application's database helper must be ready before
     * Category is first touched; if the helper throws, the exception is only printed and dao stays
     * null.
     */
    private static Dao<Category, Integer> dao;

    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private Integer parentid;

    @DatabaseField
    private Boolean hentai;

    @DatabaseField
    private Integer weight;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    /**
     * ORMLite stores only the linked Anime's id, in a column named anime_id after this field, so
     * the Anime must already have its id when insert runs.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public Category() {
    }

    public Category(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getCategoryDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public void setHentai(Boolean hentai) {
        this.hentai = hentai;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void insert() throws SQLException {
        dao.create(this);
    }

    public static List<Category> getByAnimeId(Integer anime_id) throws SQLException {
        return dao.queryForEq("anime_id", anime_id);
    }
}
