/*
 * Maps a character of an anime record to an ORMLite table and carries its voice actors in memory
 * until they are saved. insert creates the character row first, which fills the generated _id, and
 * only then creates each Seiyuu, whose foreign column takes that id. Characters read back by
 * getByAnimeId come without seiyuus, since the list is not a column.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Character row linked to an Anime through the column anime_id. Its seiyuus are not a column:
 * the parser fills the live list and insert saves them after the character, so they can refer to
 * its generated _id.
 */
@DatabaseTable
public class Character {
    private static Dao<Character, Integer> dao;

    /**
     * Filled by ORMLite during create; for example, the first character saved into an empty table
     * gets 1, and its seiyuus are stored with character_id 1.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private String type;

    @DatabaseField
    private Integer votes;

    @DatabaseField
    private Float rating;

    @DatabaseField
    private String name;

    @DatabaseField
    private String gender;

    @DatabaseField
    private String description;

    @DatabaseField
    private String picture;

    @DatabaseField(foreign = true)
    private Anime anime;

    /**
     * Returned live by getSeiyuus, so the entries added to it are the ones insert saves.
     */
    private List<Seiyuu> seiyuus = new ArrayList<Seiyuu>();

    /**
     * ORMLite builds query results through this no-argument constructor.
     */
    public Character() {
    }

    public Character(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getCharacterDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<Seiyuu> getSeiyuus() {
        return seiyuus;
    }

    public void insert() throws SQLException {
        // Must come before the loop, because a Seiyuu created earlier would read a still-null _id
        // from its character.
        dao.create(this);
        for (Seiyuu seiyuu : seiyuus) {
            seiyuu.insert();
        }
    }

    public static List<Character> getByAnimeId(Integer anime_id) throws SQLException {
        return dao.queryForEq("anime_id", anime_id);
    }
}
