package com.seltefen.animeinfo.otto;

/**
 * Posted once an anime has been parsed and saved to the database.
 */
public class DownloadedAnime {
    private final Integer aid;

    public DownloadedAnime(Integer aid) {
        this.aid = aid;
    }

    public Integer getAid() {
        return aid;
    }
}
