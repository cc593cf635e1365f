/*
 * Maps a character's voice actor to an ORMLite table with a shared DAO fetched once; rows are only
 * written, by insert, and Character.insert is what calls it after saving the character.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Voice actor of a Character, linked through the column character_id.
 */
@DatabaseTable
public class Seiyuu {
    private static Dao<Seiyuu, Integer> dao;

    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String picture;

    /**
     * Saved as the character's generated _id in the column character_id, so the Character must be
     * created before this row; Character.insert keeps that order.
     */
    @DatabaseField(foreign = true)
    private Character character;

    public Seiyuu() {
    }

    public Seiyuu(Character character) {
        this.character = character;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getSeiyuuDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void insert() throws SQLException {
        dao.create(this);
    }
}
