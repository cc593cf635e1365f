package com.seltefen.animeinfo;

import android.app.ListActivity;
import android.content.Intent;

import com.seltefen.animeinfo.entity.AnimeTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the README's start command: Robolectric creates the Application from the
 * manifest, this opens the launcher activity as Android does, against the AniDB stand-in, and
 * prints what the list screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppTest.useStandIn();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends ListActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(ListActivity.class);
        ListActivity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTest.waitFor(() -> screen.getListAdapter().getCount() > 0);
        System.out.println(screen.getActionBar().getTitle());
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            System.out.println("  " + ((AnimeTitle) screen.getListAdapter().getItem(i)).getTitle());
        }
    }
}
