/*
 * Manages the local SQLite database through ORMLite: it names the file and schema version, creates
 * eleven entity tables on first open, and on any version change drops them all and recreates them.
 * Data access goes through one DAO per entity, each fetched lazily from ORMLite on first request
 * and cached in a field. close releases the connection and clears every cached DAO. truncateTable
 * and cleanUpEntireDatabase empty tables by dropping and recreating them rather than deleting
 * rows.
 */
package com.seltefen.animeinfo.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.entity.Category;
import com.seltefen.animeinfo.entity.Character;
import com.seltefen.animeinfo.entity.Creator;
import com.seltefen.animeinfo.entity.Episode;
import com.seltefen.animeinfo.entity.Recommendation;
import com.seltefen.animeinfo.entity.RelatedAnime;
import com.seltefen.animeinfo.entity.Seiyuu;
import com.seltefen.animeinfo.entity.SimilarAnime;
import com.seltefen.animeinfo.entity.Tag;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "AnimeInfo.db";
    public static final String ANIME_TITLES_DUMP = "AnimeTitles.sql";
    private static final String TAG = "*** DATABASE HELPER ***";
    /**
     * Raising this value makes the next open call onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static SQLiteDatabase sqLiteDatabase = null;
    private Context context = null;
    private Dao<Anime, Integer> animeDAO = null;
    private Dao<AnimeTitle, Integer> animeTitleDAO = null;
    private Dao<Category, Integer> categoryDAO = null;
    private Dao<Character, Integer> characterDAO = null;
    private Dao<Creator, Integer> creatorDAO = null;
    private Dao<Episode, Integer> episodeDAO = null;
    private Dao<Recommendation, Integer> recommendationDAO = null;
    private Dao<RelatedAnime, Integer> relatedAnimeDAO = null;
    private Dao<Seiyuu, Integer> seiyuuDAO = null;
    private Dao<SimilarAnime, Integer> similarAnimeDAO = null;
    private Dao<Tag, Integer> tagDAO = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            sqLiteDatabase = database;
            Log.i("DB HELPER", "*** ON CREATE ***");

            TableUtils.createTable(connectionSource, Anime.class);
            TableUtils.createTable(connectionSource, AnimeTitle.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Character.class);
            TableUtils.createTable(connectionSource, Creator.class);
            TableUtils.createTable(connectionSource, Episode.class);
            TableUtils.createTable(connectionSource, Recommendation.class);
            TableUtils.createTable(connectionSource, RelatedAnime.class);
            TableUtils.createTable(connectionSource, Seiyuu.class);
            TableUtils.createTable(connectionSource, SimilarAnime.class);
            TableUtils.createTable(connectionSource, Tag.class);

        } catch (SQLException e) {
            Log.e(TAG, "Could not create new table", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            TableUtils.dropTable(connectionSource, Anime.class, true);
            TableUtils.dropTable(connectionSource, AnimeTitle.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Character.class, true);
            TableUtils.dropTable(connectionSource, Creator.class, true);
            TableUtils.dropTable(connectionSource, Episode.class, true);
            TableUtils.dropTable(connectionSource, Recommendation.class, true);
            TableUtils.dropTable(connectionSource, RelatedAnime.class, true);
            TableUtils.dropTable(connectionSource, Seiyuu.class, true);
            TableUtils.dropTable(connectionSource, SimilarAnime.class, true);
            TableUtils.dropTable(connectionSource, Tag.class, true);

            // Rebuilding has to follow the drops; calling onCreate reuses the same table list,
            // giving empty tables with the current schema.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not upgrade the table", e);
        }

    }

    /**
     * Dropping and recreating leaves an empty table with the current schema; because the drop
     * ignores errors, this also works when the table does not exist yet.
     */
    public void truncateTable(Class daoClass) throws SQLException {
        TableUtils.dropTable(getConnectionSource(), daoClass, true);
        TableUtils.createTable(getConnectionSource(), daoClass);
    }

    /**
     * Tables are cleared one after another with no transaction, so if one call throws, the tables
     * after it keep their rows.
     */
    public void cleanUpEntireDatabase() throws SQLException {
        truncateTable(Anime.class);
        truncateTable(AnimeTitle.class);
        truncateTable(Category.class);
        truncateTable(Character.class);
        truncateTable(Creator.class);
        truncateTable(Episode.class);
        truncateTable(Recommendation.class);
        truncateTable(RelatedAnime.class);
        truncateTable(Seiyuu.class);
        truncateTable(SimilarAnime.class);
        truncateTable(Tag.class);
    }

    /**
     * The first call asks ORMLite for the DAO and caches it, and later calls return the cached one
     * until close clears it; the other ten getters follow the same pattern.
     */
    public Dao<Anime, Integer> getAnimeDAO() throws SQLException {
        if (animeDAO == null) {
            animeDAO = getDao(Anime.class);
        }
        return animeDAO;
    }

    public Dao<AnimeTitle, Integer> getAnimeTitleDAO() throws SQLException {
        if (animeTitleDAO == null) {
            animeTitleDAO = getDao(AnimeTitle.class);
        }
        return animeTitleDAO;
    }

    public Dao<Category, Integer> getCategoryDAO() throws SQLException {
        if (categoryDAO == null) {
            categoryDAO = getDao(Category.class);
        }
        return categoryDAO;
    }

    public Dao<Character, Integer> getCharacterDAO() throws SQLException {
        if (characterDAO == null) {
            characterDAO = getDao(Character.class);
        }
        return characterDAO;
    }

    public Dao<Creator, Integer> getCreatorDAO() throws SQLException {
        if (creatorDAO == null) {
            creatorDAO = getDao(Creator.class);
        }
        return creatorDAO;
    }

    public Dao<Episode, Integer> getEpisodeDAO() throws SQLException {
        if (episodeDAO == null) {
            episodeDAO = getDao(Episode.class);
        }
        return episodeDAO;
    }

    public Dao<Recommendation, Integer> getRecommendationDAO() throws SQLException {
        if (recommendationDAO == null) {
            recommendationDAO = getDao(Recommendation.class);
        }
        return recommendationDAO;
    }

    public Dao<RelatedAnime, Integer> getRelatedAnimeDAO() throws SQLException {
        if (relatedAnimeDAO == null) {
            relatedAnimeDAO = getDao(RelatedAnime.class);
        }
        return relatedAnimeDAO;
    }

    public Dao<Seiyuu, Integer> getSeiyuuDAO() throws SQLException {
        if (seiyuuDAO == null) {
            seiyuuDAO = getDao(Seiyuu.class);
        }
        return seiyuuDAO;
    }

    public Dao<SimilarAnime, Integer> getSimilarAnimeDAO() throws SQLException {
        if (similarAnimeDAO == null) {
            similarAnimeDAO = getDao(SimilarAnime.class);
        }
        return similarAnimeDAO;
    }

    public Dao<Tag, Integer> getTagDAO() throws SQLException {
        if (tagDAO == null) {
            tagDAO = getDao(Tag.class);
        }
        return tagDAO;
    }

    @Override
    public void close() {
        super.close();
        animeDAO = null;
        animeTitleDAO = null;
        categoryDAO = null;
        characterDAO = null;
        creatorDAO = null;
        episodeDAO = null;
        recommendationDAO = null;
        relatedAnimeDAO = null;
        seiyuuDAO = null;
        similarAnimeDAO = null;
        tagDAO = null;
    }
}
