package com.fenlera.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.helpers.Utils;
import com.fenlera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends ResourceCursorAdapter {

    // used to store search query
    private String query = "";
    private String language = "";

    private int[] colors;

    public SearchAdapter(Context context, int layout, Cursor c, int flags, String query, String language) {
        super(context, layout, c, flags);
        // store the query
        this.query = query;
        this.language = language;

        // row background colors
        colors = new int[]{
                context.getResources().getColor(R.color.light_brown),
                context.getResources().getColor(R.color.light_brown)
        };
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // set background from colour
        int colorPos = position % colors.length;
        view.setBackgroundColor(colors[colorPos]);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The "_id" column holds the paragraph identifier, which is also what getParagraphNo
        // uses to build the row title.
        String paragraph = cursor.getString(cursor.getColumnIndex("_id"));
        String searchText = cursor.getString(cursor.getColumnIndex("searchText"));

        // a list to store the search results
        List<String> matches = new ArrayList<String>();

        // build regex pattern
        Pattern patternExplanation =
                Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);


        // create match for explanation
        Matcher matcherExplanation = patternExplanation.matcher(searchText);

        // The query is matched as literal text, as the database search finds it, and
        // case-insensitively across Unicode letters.
        while (matcherExplanation.find()) {

            // Each snippet takes 15 characters on either side of the match. For a 5..10 match in a
            // 100-character text, start is clamped from -10 to 0 with no leading dots, and end is
            // 25 with trailing "...".
            int start = matcherExplanation.start() - 15;
            int end = matcherExplanation.end() + 15;

            String startDots = "...";
            String endDots = "...";

            if (start < 0) {
                start = 0;
                startDots = "";
            }
            // substring's end is exclusive, so clamping to length keeps the last character.
            if (end >= searchText.length()) {
                end = searchText.length();
                endDots = "";
            }

            // Newlines are removed so that each snippet stays on one line of the joined result.
            matches.add(startDots + searchText.substring(start, end).replace("\n", "") + endDots);
        }

        // load search paragraph text
        TextView searchParagraph = (TextView) view.findViewById(R.id.searchParagraph);
        searchParagraph.setText(Utils.getParagraphNo(context, language, paragraph));

        // load search result text
        TextView searchResult = (TextView) view.findViewById(R.id.searchResult);
        // Snippets are joined with the line separator and no trailing one. No match gives an empty
        // result text.
        String matchText = "";
        for (int i = 0; i < matches.size(); i++) {
            if ((i + 1) == matches.size()) {
                matchText += matches.get(i);
            } else {
                matchText += matches.get(i) + System.getProperty("line.separator");
            }
        }
        searchResult.setText(matchText);
    }
}
