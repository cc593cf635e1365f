/*
 * Event carrying an aid and whether the download of that anime succeeded.
 */
package com.seltefen.animeinfo.otto;

/**
 * Posted when an anime's download has ended, parsed and saved to the database (true) or failed
 * (false).
 */
public class DownloadedAnime {
    private final Integer aid;
    private final Boolean success;

    /**
     * Shorthand for a successful result.
     */
    public DownloadedAnime(Integer aid) {
        this(aid, true);
    }

    public DownloadedAnime(Integer aid, Boolean success) {
        this.aid = aid;
        this.success = success;
    }

    public Integer getAid() {
        return aid;
    }

    public Boolean getSuccess() {
        return success;
    }
}
