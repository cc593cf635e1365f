package com.seltefen.animeinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.seltefen.animeinfo.R;
import com.seltefen.animeinfo.activity.AnimeInfoActivity;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.helper.KeyboardHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Shows filteredList, not the storage of the ArrayAdapter base class. getCount and getItem are
 * overridden to match. Also provides a first-letter section index.
 */
public class AnimeTitleAdapter extends ArrayAdapter<AnimeTitle> implements SectionIndexer {

    HashMap<String, Integer> alphaIndexer;

    /**
     * The full, unfiltered source list. filteredList starts as the same reference and is swapped
     * on each publishResults.
     */
    private List<AnimeTitle> list;
    private List<AnimeTitle> filteredList;

    private static final String TAG = "*** ANIME TITLE ADAPTER ***";

    String[] sections;
    private final Context context;

    private String filterText;

    public AnimeTitleAdapter(Context context, List<AnimeTitle> list) {
        super(context, R.layout.anime_title_row, list);
        this.context = context;
        this.list = list;
        this.filteredList = list;
        setUpSectionIndexer();
    }

    /**
     * Maps each upper-cased first letter to its first position in filteredList, then sorts the
     * letters. For example, "akira", "Bleach", "ace" gives A→0, B→1 and sections [A, B]. Every
     * title must be non-empty, since substring(0, 1) throws on an empty one.
     */
    private void setUpSectionIndexer() {
        alphaIndexer = new HashMap<String, Integer>();
        int size = filteredList.size();
        for (int x = 0; x < size; x++) {
            String ch = filteredList.get(x).getTitle().substring(0, 1);

            // Put char in UPPER case
            ch = ch.toUpperCase();

            // If we have already seen this char, skip it
            if (!alphaIndexer.containsKey(ch)) {
                alphaIndexer.put(ch, x);
            }
        }// END FOR
        Set<String> sectionLetters = alphaIndexer.keySet();

        // list and sort the new sections
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];

        // save the sections
        sections = sectionList.toArray(sections);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.anime_title_row, parent, false);


        // Striping follows positions in the filtered list, so a title's row color can change as
        // the filter changes.
        if (position % 2 == 0) {
            Drawable evenRowDrawable = context.getResources()
                    .getDrawable(R.drawable.row_2_selector);
            rowView.setBackgroundDrawable(evenRowDrawable);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.label);


        CharSequence animeTitle = filteredList.get(position).getTitle();
        // filterText is set by performFiltering, and an empty query turns highlighting off.
        if (filterText != null && !filterText.isEmpty()) {
            animeTitle = highlight(filterText, animeTitle.toString());
        }

        textView.setText(animeTitle);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the keyboard
                KeyboardHelper.closeKeyboard(context, v);

                // Select the title ID
                Integer animeId = filteredList.get(position).getAnime_id();
                String title = filteredList.get(position).getTitle();

                // Call the Anime Info screen
                Intent intent = new Intent(context,
                        AnimeInfoActivity.class);
                intent.putExtra("aid", animeId);
                intent.putExtra("title", title);

                context.startActivity(intent);
            }
        });
        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence cs) {
                FilterResults results = new FilterResults();
                // An empty query returns the original list reference, restoring the unfiltered
                // view.
                filterText = cs.toString();
                if (cs.length() == 0) {
                    // Original adapter data, since query is empty
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Filter the values
                    List<AnimeTitle> filteredList = filterAnimeList(cs);
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                filteredList = (List<AnimeTitle>) results.values;
                setUpSectionIndexer();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Case-insensitive substring match on the raw title. Accents are not stripped here, unlike in
     * highlight.
     */
    List<AnimeTitle> filterAnimeList(CharSequence cs) {
        String qString = cs.toString().toLowerCase();
        List<AnimeTitle> filteredList = new ArrayList<AnimeTitle>();


        // Iterate through original adapter data to find matches
        for (AnimeTitle animeTitle : list) {
            String title = animeTitle.getTitle().toLowerCase();
            // Match the query text with the current anime title in the for-loop
            if (title.contains(qString)) {
                // Items that match will be in the new filtered list
                filteredList.add(animeTitle);
            }
        } // End for loop
        return filteredList;
    }

    /**
     * Offsets found in the accent-stripped, lower-cased copy are applied to the original string.
     * For example, "Pokémon" with query "mon" normalizes to "pokemon", giving a match at 4 and a
     * span [4, 7). boldText must be non-empty: otherwise indexOf keeps returning iEnd and the loop
     * never ends. getView only passes a non-empty filter.
     */
    public CharSequence highlight(String boldText, String strNormal) {

        // Store the original string that is to be shown in result list
        CharSequence sequence = strNormal;

        // The normalized string is lower case, so match against a lower-case query
        boldText = boldText.toLowerCase();

        // See if the special characters in the string have to be normalized
        String strNormalized = Normalizer
                .normalize(strNormal, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();

        // Use the match offsets in the normalized string to highlight the substrings
        int matchIndex = strNormalized.indexOf(boldText);

        if (matchIndex >= 0) {
            // Make a spannable string for highlighting the result
            Spannable highlightedResult = new SpannableString(strNormal);
            while (matchIndex >= 0) {
                // Clamped because a title already in decomposed form is longer than its normalized
                // copy, so offsets can run past its end.
                int iStart = Math.min(matchIndex, strNormal.length());
                int iEnd = Math.min(boldText.length() + matchIndex, strNormal.length());
                highlightedResult.setSpan(
                        new BackgroundColorSpan(context.getResources().getColor(R.color.highlight)),
                        iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at iEnd, so matches do not overlap: "aaa" with "aa" gives one
                // span, [0, 2).
                matchIndex = strNormalized.indexOf(boldText, iEnd);
                // Assign spannable string to the string being returned in the result list
                sequence = highlightedResult;
            } // END while
        } // END if
        return sequence;
    }

    @Override
    public int getCount(){
        return filteredList.size();
    }

    @Override
    public AnimeTitle getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position in the filtered list, not the anime id.
        return position;
    }

    public int getPositionForSection(int section) {
        return alphaIndexer.get(sections[section]);
    }

    public int getSectionForPosition(int position) {
        // Scans from the last section back. Returns 0 when no section starts at or before position.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (position >= alphaIndexer.get(sections[i])) {
                return i;
            }
        }
        return 0;
    }

    public Object[] getSections() {
        return sections;
    }




}
