/*
 * Event whose only payload is whether the titles list download succeeded.
 */
package com.seltefen.animeinfo.otto;

/**
 * Posted when the titles list download has ended, saved (true) or failed (false).
 */
public class DownloadedAnimeList {
    private final Boolean success;

    public DownloadedAnimeList(Boolean success) {
        this.success = success;
    }

    public Boolean getSuccess() {
        return success;
    }
}
