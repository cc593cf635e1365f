/*
 * Shows the details of one anime, whose id and title arrive as intent extras. onCreate holds the
 * screen orientation, shows a progress dialog and calls openAnimeById. That method either reads a
 * cached anime from the database on a background thread or asks AnimeRestAdapter to download it. A
 * download reports back through the onAnimeDownloaded bus event, which then loads the stored anime
 * the same way. displayAnime fills the header views and an expandable list of grouped details,
 * then dismisses the dialog and releases the orientation, while the options menu reads and toggles
 * the favorite flag for the same aid.
 */
package com.seltefen.animeinfo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.animeinfo.R;
import com.seltefen.animeinfo.adapter.AnimeExpandableListAdapter;
import com.seltefen.animeinfo.adapter.Child;
import com.seltefen.animeinfo.adapter.Group;
import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.entity.Category;
import com.seltefen.animeinfo.entity.Creator;
import com.seltefen.animeinfo.entity.Episode;
import com.seltefen.animeinfo.entity.Recommendation;
import com.seltefen.animeinfo.entity.RelatedAnime;
import com.seltefen.animeinfo.entity.SimilarAnime;
import com.seltefen.animeinfo.entity.Tag;
import com.seltefen.animeinfo.helper.AnimeRestAdapter;
import com.seltefen.animeinfo.helper.TimeKeeper;
import com.seltefen.animeinfo.otto.BusUtils;
import com.seltefen.animeinfo.otto.DownloadedAnime;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class AnimeInfoActivity extends Activity {
	
	private static final String TAG = "*** ANIME INFO ACTIVITY ***";
	
	/**
	 * Written on the background thread in loadAnimeFromDB and read on the UI thread. It stays null
	 * until the first load completes, which onConfigurationChanged checks before redrawing.
	 */
	private Anime anime;
	/**
	 * Taken from the "aid" extra, -1 when absent. The favorite menu reads and toggles the favorite
	 * state with this same id.
	 */
	private Integer aid;
	
	/**
	 * Created in onCreate. Each path that ends loading dismisses it: a successful display, a
	 * missing network, a failed download or a database error.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Minimum spacing, in seconds, that threeSecondRule enforces before a loaded anime is shown.
	 */
	private final Integer secondsBetweenRequests = 3;
    
    /**
     * Set in onCreateOptionsMenu, and setFavoriteIcon depends on it, so the icon can only change
     * once the menu exists.
     */
    private MenuItem favoriteMenuItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fixes the orientation to the current landscape or portrait sensor mode until
		// displayAnime calls unlockRotation.
		lockRotation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anime_info);
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), 
				getString(R.string.loading_anime_info_message), true);
		
		String title = getIntent().getStringExtra("title");
		getActionBar().setTitle(title);
		
		// The lookup runs once here; the result arrives asynchronously through loadAnimeFromDB.
		aid = getIntent().getIntExtra("aid", -1);
		openAnimeById(aid);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only when the activity receives configuration changes itself instead of being recreated.
		// The layout is reinflated and refilled from the loaded anime; before loading finishes,
		// nothing is redrawn.
		if (anime != null) {
			setContentView(R.layout.activity_anime_info);
			displayAnime(anime);
		}
	}
	
	private void openAnimeById(Integer aid) {
		try {
			// A cached anime skips the network entirely. An uncached one is downloaded, and the
			// database read happens later in onAnimeDownloaded.
			if (Anime.animeIsCached(aid)) {
				Log.i(TAG, getResources().getString(R.string.anime_info_cached) + aid);
				loadAnimeFromDB(aid);
			}
			else {
				AnimeRestAdapter adapter = AnimeRestAdapter.getInstance(this);
				if (adapter.isNetworkAvailable()) {
					// Returns without a result; completion is delivered as a DownloadedAnime event
					// to onAnimeDownloaded, which runs only while this activity is registered on
					// the bus.
					adapter.downloadAnimeInfo(aid);
				}
				else {
					// Without a network and without a cache there is nothing to show, so the
					// screen closes.
					Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					this.finish();
				}
			}
		} catch (SQLException e) {
			// A cache check failure also closes the screen, after clearing the dialog.
			Log.e(TAG, e.getMessage());
			progressDialog.dismiss();
			this.finish();
		}
	}
	
	private void loadAnimeFromDB(final Integer aid) {
		// Database access and the delay in threeSecondRule both block, so they run off the UI
		// thread; view work is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					anime = Anime.getAnimeFromDB(aid);
					// Delays display until at least secondsBetweenRequests have passed, as
					// measured by TimeKeeper.
					threeSecondRule();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayAnime(anime);
						}
					});
					
				} catch (SQLException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							finish();
						}
					});
				}
			}
		}).start();
	}
	
	@Subscribe
	public void onAnimeDownloaded(DownloadedAnime downloadedAnime) {
		try {
			// Uses the id carried by the event rather than the field, then reloads that anime from
			// the database, where the download is expected to have stored it.
			Integer aid = downloadedAnime.getAid();
			if (!downloadedAnime.getSuccess()) {
				// A failed download closes the screen, as a missing network does.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AnimeInfoActivity.this, "Server is currently unavailable, please try again later.", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						finish();
					}
				});
				return;
			}
			Log.i(TAG, getResources().getString(R.string.anime_info_downloaded) + aid);
			
		    loadAnimeFromDB(aid);
		    
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private void displayAnime(Anime anime) {
		
		Log.d(TAG, "Anime title = " + anime.getTitle());
		
		// Anime picture
		ImageView imageView = (ImageView) findViewById(R.id.anime_picture);
		// The picture file name is appended to a fixed image host path; the same prefix is used
		// for character pictures.
		final String animePictureUrl = "http://img7.anidb.net/pics/anime/"+anime.getPicture();
		
		Picasso.with(this).load(animePictureUrl).into(imageView);
		// Tapping the picture opens a dialog with the same image loaded again; tapping the dialog
		// image closes it.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder imageDialogBuilder = new AlertDialog.Builder(v.getContext());
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.image_dialog,null);
				ImageView dialogImage = (ImageView) layout.findViewById(R.id.imageDialog);
				Picasso.with(v.getContext()).load(animePictureUrl).into(dialogImage);
				imageDialogBuilder.setView(layout);
				final AlertDialog imageDialog = imageDialogBuilder.create();
				dialogImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageDialog.dismiss();
					}
				});
				imageDialog.show();
			}
		});
		
		// Title
		final TextView titleTV = (TextView) findViewById(R.id.title);
		final String englishTitle = anime.getEnglishTitle();
		final String japaneseTitle = anime.getJapaneseTitle();
		
		titleTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uk_flag, 0, 0, 0);
		titleTV.setText(englishTitle);
		
		if (japaneseTitle != null && !japaneseTitle.isEmpty()) {
			// The toggle exists only when a Japanese title is present. The tag records which title
			// the next tap shows: first tap (tag null) shows Japanese and sets "english", the next
			// shows English and sets "japanese", and so on.
			titleTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && !v.getTag().equals("japanese")) {
						titleTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uk_flag, 0, 0, 0);
						titleTV.setText(englishTitle);
						v.setTag("japanese");
					}
					else {
						titleTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.japan_flag, 0, 0, 0);
						titleTV.setText(japaneseTitle);
						v.setTag("english");
					}
				}
			});
		}
		
		// Episodes
		TextView typeEpisodesTV = (TextView) findViewById(R.id.type_episodes);
		Integer episodeCount = anime.getEpisodeCount();
		String episodeString = " ";
		if (episodeCount != null) {
			// Gives "<type>, 1 episode" or "<type>, 12 episodes". With no count, "?" stands
			// for it and no word is appended.
			if (episodeCount == 1) {
				episodeString += "episode";
			}
			else {
				episodeString += "episodes";
			}
		}
		
		// Example: type "TV" with count 12 gives "TV, 12 episodes"; with no count it gives "TV, ?
		// ".
		typeEpisodesTV.setText(anime.getType()+", "+(episodeCount != null ? episodeCount : "?")+episodeString);
		
		// Year
		TextView yearTV = (TextView) findViewById(R.id.year);
		Date startDate = anime.getStartDate();
		Date endDate = anime.getEndDate();
		String startDateString = "?";
		String endDateString = "?";
		if (startDate != null) {
			startDateString = new SimpleDateFormat("dd MMM yyyy").format(startDate);
		}
		if (endDate != null) {
			endDateString = new SimpleDateFormat("dd MMM yyyy").format(endDate);
		}
		// A single date is shown when both ends format the same, which includes both being unknown
		// ("?"). Otherwise the result reads "start - end", with "?" on an unknown side.
		String dateString = startDateString;
		if (!endDateString.equals(startDateString)) {
			dateString += " - "+endDateString;
		}
		
		yearTV.setText(dateString);
		
		// Rating
		TextView ratingTV = (TextView) findViewById(R.id.rating);
		String rating = "?";
		String ratingVotes = "0";
		
		if (anime.getRating() != null) {
			rating = anime.getRating().toString();
		}
		if (anime.getRatingCount() != null) {
			ratingVotes = anime.getRatingCount().toString();
		}
		// Missing values fall back to "?" for the rating and "0" for the vote count.
		ratingTV.setText("Rating: " + rating+" ("+ratingVotes+" votes)");
		
		// AniDB URL/button
		Button aniDbUrlButton = (Button) findViewById(R.id.aniDbUrl);
		// The database page link is built from the anime id, so this button is shown for every
		// loaded anime, unlike the site button below, which needs a URL.
		final String animeDbUrl = "http://anidb.net/perl-bin/animedb.pl?show=anime&aid="+anime.getId();
		
		aniDbUrlButton.setVisibility(View.VISIBLE);
		aniDbUrlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(animeDbUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// Anime URL/button
		Button animeUrlButton = (Button) findViewById(R.id.animeUrl);
		final String animeUrl = anime.getUrl();
		
		if (anime.getUrl() != null) {
			animeUrlButton.setVisibility(View.VISIBLE);
			animeUrlButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(animeUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}

		// Description, and other properties
		SparseArray<Group> groups = new SparseArray<Group>();
		String description = cleanUpDescription(anime.getDescription());
		// A null result here comes from either a missing description or an exception inside
		// cleanUpDescription, and in both cases the Description group is left out.
		if (description != null) {
			Group descriptionGroup = new Group("Description");
			descriptionGroup.getChildren().add(new Child(description, null));
			groups.append(groups.size(), descriptionGroup);
		}
		
		Group categoriesGroup = new Group("Categories");
		
		List<Category> categories = anime.getCategories();
		for (Category category : categories) {
			// Display capitalized titles
			String categoryString = WordUtils.capitalize(category.getName());
			// Each category row opens a dialog with its name and cleaned description.
			View.OnClickListener descriptionOnClick = createDescriptionPopUp(category.getName(), category.getDescription());
			Child entry = new Child(categoryString, descriptionOnClick);
			categoriesGroup.getChildren().add(entry);
		}
		
		if (!categoriesGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), categoriesGroup);
		}
		
		Group tagsGroup = new Group("Tags");
		
		List<Tag> tags = anime.getTags();
		for (Tag tag : tags) {
			// Display capitalized titles
			String tagString = WordUtils.capitalize(tag.getName());
			// A spoiler tag hides only its row label; its pop-up still shows the real name and
			// description.
			if(tag.getSpoiler()) {
				tagString = "*** SPOILER TAG ***";
			}
			View.OnClickListener descriptionOnClick = createDescriptionPopUp(tag.getName(), tag.getDescription());
			Child entry = new Child(tagString, descriptionOnClick);
			tagsGroup.getChildren().add(entry);
		}
		
		if (!tagsGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), tagsGroup);
		}

		Group relatedAnimeGroup = new Group("Related Anime");
		
		List<RelatedAnime> relatedAnimes = anime.getRelatedAnime();
		for (final RelatedAnime relatedAnime : relatedAnimes) {
			final String relatedAnimeTitle = relatedAnime.getTitle();
			// Tapping a related title starts another instance of this activity with that id and
			// title, so it loads through the same cache-or-download path.
			Child entry = new Child(relatedAnimeTitle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context context = v.getContext();
					final Integer relatedAnimeId = relatedAnime.getId();
					final Intent intent = new Intent(context, AnimeInfoActivity.class);
					intent.putExtra("aid", relatedAnimeId);
					intent.putExtra("title", relatedAnimeTitle);
					context.startActivity(intent);
				}
			});
			
			relatedAnimeGroup.getChildren().add(entry);
		}
		
		if (!relatedAnimeGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), relatedAnimeGroup);
		}
		
		Group creatorsGroup = new Group("Staff");
		
		List<Creator> creators = anime.getCreators();
		for (Creator creator : creators) {
			// Shown as "name (type)", with no click action.
			String creatorString = creator.getName() + " (" + creator.getType() + ")";
			Child entry = new Child(creatorString, null);
			creatorsGroup.getChildren().add(entry);
		}
		
		if (!creatorsGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), creatorsGroup);
		}
		
		Group charactersGroup = new Group("Characters");
		
		List<com.seltefen.animeinfo.entity.Character> characters = anime.getCharacters();
		for (com.seltefen.animeinfo.entity.Character character : characters) {
			Child entry = new Child(character.getName(), createDescriptionPopUp(character.getName(), character.getDescription()));
			// Character rows carry an image URL as well as a description pop-up.
			entry.setImageURL("http://img7.anidb.net/pics/anime/"+character.getPicture());
			charactersGroup.getChildren().add(entry);
		}
		
		if (!charactersGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), charactersGroup);
		}
		
		Group recommendationsGroup = new Group("Reviews");
		
		List<Recommendation> recommendations = anime.getRecommendations();
		for (Recommendation recommendation : recommendations) {
			String recommendationString = cleanUpRecommendation(recommendation.getText());
			Child entry = new Child(recommendationString, null);
			recommendationsGroup.getChildren().add(entry);
		}
		
		if (!recommendationsGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), recommendationsGroup);
		}
		
		Group episodesGroup = new Group("Episodes");
		
		// Episodes are split by ep_no_type: type 1 is sorted numerically, all others by text. The
		// others are then appended after the main list.
		final List<Episode> episodes = anime.getEpisodes();
		List<Episode> mainEpisodes = new ArrayList<Episode>();
		List<Episode> otherEpisodes = new ArrayList<Episode>();
		
		// ep_no_type = 1 is a regular episode that is not a special
		for (Episode episode : episodes) {
			if (episode.getEpNoType() == 1) {
				mainEpisodes.add(episode);
			}
			else {
				otherEpisodes.add(episode);
			}
		}
		// Numeric order puts "2" before "10". Each main episode number must parse as an integer
		// for this comparison.
		Collections.sort(mainEpisodes, new Comparator<Episode>() {
			@Override
			public int compare(Episode o1, Episode o2) {
				return Integer.parseInt(o1.getEpNo()) - Integer.parseInt(o2.getEpNo());
			}
		});
		// Case-insensitive text order, so among "C1", "s1" and "S2" the order is C1, s1, S2.
		Collections.sort(otherEpisodes, new Comparator<Episode>() {
			@Override
			public int compare(Episode o1, Episode o2) {
				return o1.getEpNo().compareToIgnoreCase(o2.getEpNo());
			}
		});
		
		mainEpisodes.addAll(otherEpisodes);
		
		for (Episode episode : mainEpisodes) {
			String episodeDisplay = episode.getEpNo() + ". " + episode.getTitle();
			// A length of null or 0 adds no suffix; otherwise, for example, "3. Title (24 min)".
			if (episode.getLength() != null && episode.getLength() != 0) {
				episodeDisplay += " ("+episode.getLength() + " min)";
			}
			Child entry = new Child(episodeDisplay, null);
			episodesGroup.getChildren().add(entry);
		}
		
		if (!episodesGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), episodesGroup);
		}
		
		Group similarAnimeGroup = new Group("Similar Anime");
		
		List<SimilarAnime> similarAnimes = anime.getSimilarAnime();
		for (final SimilarAnime similarAnime : similarAnimes) {
			final String similarAnimeTitle = similarAnime.getTitle();
			Child entry = new Child(similarAnimeTitle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context context = v.getContext();
					final Integer similarAnimeId = similarAnime.getId();
					final Intent intent = new Intent(context, AnimeInfoActivity.class);
					intent.putExtra("aid", similarAnimeId);
					intent.putExtra("title", similarAnimeTitle);
					context.startActivity(intent);
				}
			});
			
			similarAnimeGroup.getChildren().add(entry);
		}
		
		if (!similarAnimeGroup.getChildren().isEmpty()) {
			groups.append(groups.size(), similarAnimeGroup);
		}
		
		ExpandableListView list = (ExpandableListView) findViewById(R.id.relatedAnimeExList);
		// The adapter receives the list view along with the groups built above.
		AnimeExpandableListAdapter adapter = new AnimeExpandableListAdapter(this, list, groups);
		list.setAdapter( adapter );
		
		// Loading ends here, so the dialog closes and rotation is freed.
		progressDialog.dismiss();
		unlockRotation();
	}
	
	private void threeSecondRule() {
        // Stops the shared TimeKeeper and subtracts its reading from secondsBetweenRequests*1000,
        // which treats that reading as milliseconds. Example: a reading of 1200 leaves 1800 to
        // sleep; a reading of 3500 gives a negative wait, so there is no sleep.
        TimeKeeper.getInstance().stop();
        Long requestTime = TimeKeeper.getInstance().getTime();
        Long timeToWait = (secondsBetweenRequests*1000)-requestTime;
        try {
            if (timeToWait > 0) {
                Thread.sleep(timeToWait);
                // Stopped again after sleeping so the shared timer reflects the wait as well.
                TimeKeeper.getInstance().stop();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }
	
	private String cleanUpRecommendation(String recommendation) {
		// Only the italic markers and line-break tags are removed; other markup in review text
		// remains.
		recommendation = recommendation.replace("[i]", "");
		recommendation = recommendation.replace("[/i]", "");
		recommendation = recommendation.replace("<br />", "");
		return recommendation;
	}
	
	/**
	 * Clean-up functions to get rid of tags
	 * @param description the description
	 * @return a cleaned up string
	 */
	private String cleanUpDescription(String description) {
		try {
			if (description != null) {
				// This looks for a link in the description, and seeks past letters, digits and whitespace to the next other char
				// After that, the entire URL should be removed by cutting the substring of the string, up to the last index
				String startUrl = "http://anidb.net/";
				int index = description.indexOf(startUrl);
				// Repeats until the link prefix no longer occurs. Each pass cuts from the prefix
				// through the run of letters, digits and whitespace that follows. Example: the
				// prefix followed by "ch12 [Name]" loses the prefix and "ch12 ", leaving "[Name]",
				// which the bracket removal below turns into "Name".
				while ( index >= 0) {
					int i = index + startUrl.length();
					while(true) {
						// Past the end of the text, the link runs to the end.
						char c = i < description.length() ? description.charAt(i) : '\0';
						if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
							String url = description.substring(index, i);
							// replace removes every copy of this link, not only the one found, and
							// the search then restarts from the start of the shortened text.
							description = description.replace(url, "");
							break;
						}
						i++;
					}
					index = description.indexOf(startUrl);
				}
				description = description.replace("[i]", "");
				description = description.replace("[/i]", "");
				description = description.replace("[URL=]", "");
				description = description.replace("[/URL]", "");
				// Any brackets left after the known tags are removed, so bracketed link text keeps
				// its words.
				description = description.replace("[", "");
				description = description.replace("]", "");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			// On any exception the whole description is dropped as null rather than partly
			// cleaned.
			return null;
		}
		return description;
	}
	
	/**
	 * Helper method to create a pop-up when the description button is tapped for some entities 
	 * @param title that of the entity
	 * @param description the description itself
	 * @return an onClick listener for the button
	 */
	private View.OnClickListener createDescriptionPopUp(final String title, final String description) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder descriptionDialogBuilder = new AlertDialog.Builder(v.getContext());
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.description_dialog,null);
				TextView descriptionLabel = (TextView) layout.findViewById(R.id.descriptionLabel);
				descriptionLabel.setText(WordUtils.capitalize(title));
				TextView descriptionText = (TextView) layout.findViewById(R.id.descriptionText);
				// A null description shows a fixed message; any other text goes through
				// cleanUpDescription, which can itself yield null on error.
				if (description == null) {
					descriptionText.setText("No description available.");
				} else {
					descriptionText.setText(cleanUpDescription(description));
				}	
				descriptionDialogBuilder.setView(layout);
				final AlertDialog descriptionDialog = descriptionDialogBuilder.create();
				// Tapping the text closes the dialog; there are no dialog buttons.
				descriptionText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						descriptionDialog.dismiss();
					}
				});
				descriptionDialog.show();
				
			}
		};
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.anime_info_items, menu);
        // Must be assigned before setFavoriteIcon, which sets the icon on this item.
        favoriteMenuItem = menu.findItem(R.id.favorite);
        try {
			// A database error leaves the icon as the menu resource defines it.
			setFavoriteIcon(AnimeTitle.isFavorite(aid));
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.favorite:
				try {
					// toggleFavorite returns the new state, which picks both the toast text and
					// the icon.
					Boolean newFavorite = AnimeTitle.toggleFavorite(aid);
					if (newFavorite == true) {
						Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show();
					}
					setFavoriteIcon(newFavorite);
				} catch (SQLException e) {
					Log.e(TAG, e.getMessage());
				}
        }
		// Every item, including the favorite one, is also passed to the base implementation.
		return super.onOptionsItemSelected(item);
	}
	
	private void setFavoriteIcon(Boolean isFavorite) {
		// Full icon for a favorite, empty icon otherwise.
		if (isFavorite) {
			favoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_favorite_full));
		} else {
			favoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_favorite_empty));
		}
	}
	
	/**
	 * Register to Otto event when activity is visible
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Registration only while resumed means a download that finishes while paused is not
		// delivered to this activity.
		BusUtils.registerToEventBus(this);
	}
	
	/**
	 * Unregister from Otto event when activity is not visible
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume so the bus holds this activity only while it is
		// in the foreground.
		BusUtils.unRegisterFromEventBus(this);
	}
	
	/**
	 * Lock the current rotation when activity is created
	 */
	@SuppressWarnings("deprecation")
	private void lockRotation() {
		// Landscape keeps sensor landscape; any other orientation uses sensor portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else {
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void unlockRotation() {
		// Returns orientation control to the system default once the anime is displayed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
}
