/*
 * Stores one creator row (an id, a type and a name) linked to an Anime through an ORMLite foreign
 * field. Its DAO comes from the application's database helper once, when the class loads. Rows are
 * found by the anime_id column that the foreign field maps to.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class Creator {
    private static Dao<Creator, Integer> dao;
    private static String TAG = "Creator DAO";

    /**
     * Row key generated by the database; it differs from id, which the caller sets and which may
     * repeat across anime.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String name;

    /**
     * Only the parent Anime's id is stored, in the anime_id column that getByAnimeId queries.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public Integer getId() {
        return id;
    }

    public Creator() {
    }

    /**
     * Attaches the parent before insert so the row is stored with its anime_id.
     */
    public Creator(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getCreatorDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public static List<Creator> getByAnimeId(Integer anime_id) throws SQLException {
        // Returns every creator linked to the anime, or an empty list when there are none.
        return dao.queryForEq("anime_id", anime_id);
    }
}
