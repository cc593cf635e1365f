/*
 * Records one similar-anime entry for a parent Anime: the other anime's id and title, plus
 * approval, total and approval percent. ORMLite links it to the parent through a foreign field and
 * stores that parent's id in column anime_id. The DAO is taken from the application's database
 * helper once, at class load, and is shared by all rows. Lookups by anime id return every entry
 * stored under that parent.
 */
package com.seltefen.animeinfo.entity;

import com.seltefen.animeinfo.AnimeInfoApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class SimilarAnime {
    private static Dao<SimilarAnime, Integer> dao;
    private static String TAG = "SimilarAnime DAO";

    @DatabaseField(generatedId = true)
    private Integer _id;

    /**
     * Caller-set id kept apart from the generated _id, so the same value can appear under several
     * parent anime.
     */
    @DatabaseField
    private Integer id;

    @DatabaseField
    private Integer approval;

    @DatabaseField
    private Integer total;

    /**
     * Stored exactly as set; nothing here derives it from approval and total, so keeping the three
     * consistent is up to the caller.
     */
    @DatabaseField
    private Float approvalPercent;

    @DatabaseField
    private String title;

    /**
     * Identifies the anime this entry belongs to, not the similar anime itself, which id and title
     * describe.
     */
    @DatabaseField(foreign = true)
    private Anime anime;

    public SimilarAnime(){
    }

    public SimilarAnime(Anime anime){
        this.anime = anime;
    }

    static {
        setupDAO();
    }

    private static void setupDAO() {
        try {
            dao = AnimeInfoApplication.getDatabaseHelper().getSimilarAnimeDAO();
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

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Float getApprovalPercent() {
        return approvalPercent;
    }

    public void setApprovalPercent(Float approvalPercent) {
        this.approvalPercent = approvalPercent;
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

    public static List<SimilarAnime> getByAnimeId(Integer anime_id) throws SQLException {
        // Queries by the parent's anime_id; an empty list means nothing was stored for that anime.
        return dao.queryForEq("anime_id", anime_id);
    }
}
