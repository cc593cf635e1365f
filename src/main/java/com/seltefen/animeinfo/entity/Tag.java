/*
 * Persists one tag attached to an Anime: id, name, description, approval, count and a spoiler
 * flag. An ORMLite foreign field stores the parent's id in column anime_id, which getByAnimeId
 * queries. The DAO is set once from the application's database helper when the class loads. If
 * that lookup throws, the trace is printed and the DAO stays null, so insert, update, delete and
 * queries then fail with a NullPointerException.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class Tag {
    private static Dao<Tag, Integer> dao;
    private static String TAG = "Tag DAO";

    /**
     * Generated row key; id below is a separate value supplied by the caller.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    @DatabaseField
    private Integer id;

    @DatabaseField
    private Integer approval;

    /**
     * Boxed, so it can be null when the source gives no value; a null stays null after a round
     * trip through the database.
     */
    @DatabaseField
    private Boolean spoiler;

    @DatabaseField
    private String name;

    @DatabaseField
    private Integer count;

    @DatabaseField
    private String description;

    /**
     * Set only by the Anime constructor; without it the tag has no anime_id and getByAnimeId
     * cannot find it.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public Tag() {

    }

    public Tag(Anime anime) {
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getTagDAO();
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

    public Integer getApproval() {
        return approval;
    }

    public void setApproval(Integer approval) {
        this.approval = approval;
    }

    public Boolean getSpoiler() {
        return spoiler;
    }

    public void setSpoiler(Boolean spoiler) {
        this.spoiler = spoiler;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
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

    public void update() throws SQLException {
        dao.update(this);
    }

    public void delete() throws SQLException {
        dao.delete(this);
    }

    public static List<Tag> getByAnimeId(Integer anime_id) throws SQLException {
        // Returns all tags for the anime, in no set order, or an empty list when none exist.
        return dao.queryForEq("anime_id", anime_id);
    }
}
