/*
 * Fetches anime data over HTTP with Retrofit callbacks, turns the response text into Anime or
 * AnimeList entities that parse and save themselves, and reports results as DownloadedAnime or
 * DownloadedAnimeList events on the event bus. One shared instance is obtained through
 * getInstance, which also stores the static context that isNetworkAvailable reads.
 * downloadAnimeList fetches a gzipped titles dump from its own endpoint, and downloadAnimeInfo
 * fetches one anime by id through the shared AnimeData proxy; both move reading and parsing onto a
 * new thread. The asset methods read bundled files the same way but run synchronously on the
 * caller's thread.
 */
package com.seltefen.animeinfo.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.AnimeList;
import com.seltefen.animeinfo.otto.BusUtils;
import com.seltefen.animeinfo.otto.DownloadedAnime;
import com.seltefen.animeinfo.otto.DownloadedAnimeList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class AnimeRestAdapter {

    private static final String TAG = "*** ANIME REST ADAPTER ***";
    private static final String CLIENT = "YOUR_ANIDB_CLIENT";
    private static final String CLIENT_VERSION = "1";
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Base endpoint for the per-anime requests only; downloadAnimeList builds a separate adapter
     * for another host.
     */
    private static final String API_URL = "http://api.anidb.net:9001";
    private static AnimeRestAdapter animeRestAdapter = null;
    /**
     * Replaced on every getInstance call and read only by isNetworkAvailable, so it holds
     * whichever context was passed most recently.
     */
    private static Context context = null;
    private RestAdapter adapter = null;
    private AnimeData animeData = null;

    /**
     * Builds one RestAdapter and AnimeData proxy that every later downloadAnimeInfo call reuses.
     */
    private AnimeRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(API_URL);
        adapter = builder.build();
        animeData = adapter.create(AnimeData.class);
    }

    /**
     * Only the first call constructs the adapter; later calls return the same object but still
     * overwrite the stored context.
     */
    public static AnimeRestAdapter getInstance(Context ctx) {
        context = ctx;

        if (animeRestAdapter == null)
            animeRestAdapter = new AnimeRestAdapter();


        return animeRestAdapter;
    }

    public void downloadAnimeList() {
        // The titles dump is not under API_URL, so each call builds a fresh adapter for the titles
        // host.
        RestAdapter titlesRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://anidb.net/api")
                .build();
        AnimeTitles animeTitles = titlesRestAdapter.create(AnimeTitles.class);
        animeTitles.get(new Callback<Response>() {
            @Override
            public void success(Response result, final Response response) {
                // Decompressing, parsing and saving run on a new thread rather than on the
                // callback thread; this method posts only the failure event, sent when reading or
                // decompressing throws an IOException.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AnimeList animeList = new AnimeList();
                            // The dump is a gzip file, so its bytes are decompressed before they are read as text.
                            String responseString = getStringFromInputStream(new GZIPInputStream(response.getBody().in()));
                            animeList.parseAndSaveToDB(responseString);
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                            BusUtils.postToEventBus(new DownloadedAnimeList(false));
                        }
                    }
                }).start();
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                // The failure event is also posted from a new thread, matching the success path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, retrofitError.getMessage());
                        BusUtils.postToEventBus(new DownloadedAnimeList(false));
                    }
                }).start();

            }
        });
    }

    public void downloadAnimeInfo(final Integer aid) {
        // Starts the shared TimeKeeper before the request is queued; this class never calls stop.
        TimeKeeper.getInstance().start();
        // For aid 42 this requests /httpapi?client=...&clientver=1&protover=1&request=anime&aid=42
        // on API_URL.
        animeData.get(CLIENT, CLIENT_VERSION, PROTOCOL_VERSION, "anime", String.valueOf(aid), new Callback<Response>() {
            @Override
            public void success(Response result, final Response response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        parseResponseAndSaveToDB(aid, response);
                    }
                }).start();
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike the success path, the failure event is posted directly on the callback
                // thread.
                Log.e(TAG, error.getMessage());
                BusUtils.postToEventBus(new DownloadedAnime(aid, false));
            }
        });
    }

    /**
     * DownloadedAnime is posted as a success only after both parsing and saving finish. Any
     * exception is logged and posts it as a failure.
     */
    private void parseResponseAndSaveToDB(Integer aid, Response response) {
        try {
            String responseString = getStringFromInputStream(response.getBody().in());
            Anime anime = new Anime(aid);
            anime.parseXMLAndSaveToDB(responseString);
            BusUtils.postToEventBus(new DownloadedAnime(aid));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            BusUtils.postToEventBus(new DownloadedAnime(aid, false));
        }
    }

    /**
     * Runs synchronously on the caller's thread and posts no event; an IOException from opening or
     * reading the asset is only printed.
     */
    public static void getAnimeListFromAssets(Context context, String assetsAnimeTitlesURL) {
        try {
            InputStream inputStream = context.getAssets().open(assetsAnimeTitlesURL);
            String responseString = getStringFromInputStream(inputStream);
            AnimeList animeList = new AnimeList();
            animeList.parseAndSaveToDB(responseString);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Exception from reading or parsing, logs it and posts no event, so callers cannot
     * tell whether the save happened.
     */
    public void getAnimeFromAssets(Context context, Integer aid, String assetsAnimeURL) {
        try {
            InputStream inputStream = context.getAssets().open(assetsAnimeURL);
            String responseString = getStringFromInputStream(inputStream);
            Anime anime = new Anime(aid);
            anime.parseXMLAndSaveToDB(responseString);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Depends on getInstance having been called first, because the context is the static field;
     * with no active network getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // convert InputStream to String
    private static String getStringFromInputStream(InputStream is) throws IOException {

        // readLine strips line terminators, so the input "a\nb" comes back as "ab", decoded with
        // the platform default charset; read errors are logged and rethrown, while close errors
        // are only logged.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return sb.toString();

    }

    /**
     * Returns the raw Response so the caller can unwrap the gzip body itself.
     */
    private interface AnimeTitles {
        @GET("/anime-titles.xml.gz")
        void get(
                Callback<Response> callback
        );
    }

    private interface AnimeData {
        @GET("/httpapi")
        void get(
                @Query("client") String client,
                @Query("clientver") String clientver,
                @Query("protover") String protover,
                @Query("request") String request,
                @Query("aid") String aid,
                Callback<Response> callback
        );
    }

}
