/*
 * Shows three paragraphs on a home screen, chosen by the numbers passed to newInstance, and lets
 * the user open or share each one. onCreate sets up the database adapter and language code,
 * onActivityCreated gets the tracker used by onStart and onStop, and onCreateView wires the views
 * and starts GetContentTask. That task reads the three rows off the UI thread, then fills each
 * row's title, excerpt and hidden page number. Tapping a row pages the host activity's ViewPager
 * to that number. Tapping the share icon loads the paragraph again on the UI thread and offers it
 * to other apps.
 */
package com.fenlera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.data.Content;
import com.common.helpers.Utils;
import com.common.ui.DrawableClickListener;
import com.fenlera.R;
import com.fenlera.db.DBAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class HomeFragment extends Fragment {

    /**
     * Argument keys: newInstance stores the three paragraph numbers under them, and doInBackground
     * reads them back in the same order.
     */
    private static String ARG_RANDOM_CONTENT_NO1 = "randomContentNo1";
    private static String ARG_RANDOM_CONTENT_NO2 = "randomContentNo2";
    private static String ARG_RANDOM_CONTENT_NO3 = "randomContentNo3";
    /**
     * Each tvHiddenN holds, as text, the page number for row N; click and share handlers run
     * Integer.parseInt on it, so non-numeric text there throws NumberFormatException. tvN1 is a
     * row's title with the share icon, tvN2 its excerpt.
     */
    private TextView tvHidden1, tvHidden2, tvHidden3, tv11, tv12, tv21, tv22, tv31, tv32;
    private DBAdapter db;
    /**
     * Read in onCreate, defaulting to "ar"; it selects database rows, the suffix of string
     * resource names, and which side the share icon sits on.
     */
    private String languageCode = "";
    /**
     * Assigned in onActivityCreated, which the fragment lifecycle runs before onStart, so onStart
     * can use it.
     */
    private Tracker tracker;

    private Typeface font;

    /**
     * Use this factory rather than the empty constructor: doInBackground reads the numbers from
     * getArguments(), which stays null when no arguments were set.
     */
    public static HomeFragment newInstance(int randomContentNo1, int randomContentNo2, int randomContentNo3) {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_RANDOM_CONTENT_NO1, randomContentNo1);
        args.putInt(ARG_RANDOM_CONTENT_NO2, randomContentNo2);
        args.putInt(ARG_RANDOM_CONTENT_NO3, randomContentNo3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor; state must come
     * from the arguments bundle.
     */
    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only built here; getCurrentArticle and getContent each open and close it around a single
        // query.
        db = new DBAdapter(getActivity());

        languageCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("languagePreference", "ar");

        font = Typeface.createFromAsset(getActivity().getAssets(), "DroidNaskh-Bold.ttf");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get a Tracker
        tracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends an app view named for this screen each time the fragment starts, and onStop sends
        // a second name when it stops.
        tracker.set(Fields.SCREEN_NAME, "HOME Fragment");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        tracker.set(Fields.SCREEN_NAME, "HOME Fragment stop");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up in the host activity's layout, not this fragment's; it is final so the click
        // listeners below can capture it.
        final ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        Drawable d = getResources().getDrawable(R.drawable.ic_action_share);
        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // WithIntrinsicBounds variant, so without this the icon would have zero size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        tvHidden1 = (TextView) rootView.findViewById(R.id.tvHidden1);
        tvHidden2 = (TextView) rootView.findViewById(R.id.tvHidden2);
        tvHidden3 = (TextView) rootView.findViewById(R.id.tvHidden3);
        tv11 = (TextView) rootView.findViewById(R.id.tv11);
        tv12 = (TextView) rootView.findViewById(R.id.tv12);
        tv21 = (TextView) rootView.findViewById(R.id.tv21);
        tv22 = (TextView) rootView.findViewById(R.id.tv22);
        tv31 = (TextView) rootView.findViewById(R.id.tv31);
        tv32 = (TextView) rootView.findViewById(R.id.tv32);

        // A row's title and excerpt both go to the same page: if tvHidden1 holds "7", either tap
        // calls setCurrentItem(7).
        tv11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden1.getText().toString()));
            }
        });

        tv12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden1.getText().toString()));
            }
        });


        tv21.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden2.getText().toString()));
            }
        });

        tv22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden2.getText().toString()));
            }
        });

        tv31.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden3.getText().toString()));
            }
        });

        tv32.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(Integer.parseInt(tvHidden3.getText().toString()));
            }
        });
        // Excerpts use a 1.5 line-spacing multiplier.
        tv12.setLineSpacing(0, 1.5f);
        tv22.setLineSpacing(0, 1.5f);
        tv32.setLineSpacing(0, 1.5f);

        // For "ar" and "ur" the icon goes on the left; every other language puts it on the right.
        // The touch listener class is picked to match the icon's side.
        if (languageCode.equals("ar") || languageCode.equals("ur")) {
            tv11.setCompoundDrawables(d, null, null, null);
            tv21.setCompoundDrawables(d, null, null, null);
            tv31.setCompoundDrawables(d, null, null, null);

            tv11.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(tv11) {
                @Override
                public boolean onDrawableClick() {
                    // This database read runs on the UI thread inside the touch handler. After a
                    // load error the hidden value is "0", which getCurrentArticle turns into an
                    // empty string, so shareArticle shows the cannot-share toast.
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden1.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });

            tv21.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(tv21) {
                @Override
                public boolean onDrawableClick() {
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden2.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });

            tv31.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(tv31) {
                @Override
                public boolean onDrawableClick() {
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden3.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });
        } else {
            tv11.setCompoundDrawables(null, null, d, null);
            tv21.setCompoundDrawables(null, null, d, null);
            tv31.setCompoundDrawables(null, null, d, null);

            tv11.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tv11) {
                @Override
                public boolean onDrawableClick() {
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden1.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });

            tv21.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tv21) {
                @Override
                public boolean onDrawableClick() {
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden2.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });

            tv31.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tv31) {
                @Override
                public boolean onDrawableClick() {
                    String sbToShare = getCurrentArticle(Integer.parseInt(tvHidden3.getText().toString()));
                    return shareArticle(sbToShare);
                }
            });
        }

        // Load the three paragraphs in the background.
        new GetContentTask(rootView.getContext()).execute();

        return rootView;
    }

    /**
     * Always returns true, which the touch listener passes back as its result. getCurrentArticle
     * never returns null, because it starts from "" and only concatenates, so isEmpty is the only
     * check needed.
     */
    private boolean shareArticle(String sbToShare) {
        if (!sbToShare.isEmpty()) {
            String shareThisString = removeTags(sbToShare);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareThisString);
            // The chooser title is a string resource looked up by name, such as
            // "action_share_article_ar" when the language is "ar".
            startActivity(Intent.createChooser(sendIntent, Utils.getStringResourceByName(getActivity(), "action_share_article_" + languageCode)));
        } else {
            Toast.makeText(getActivity(),
                    Utils.getStringResourceByName(getActivity(), "cannot_share_article_" + languageCode),
                    Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Returns an empty string when paragraphNo is 0 or less, or when no row matches. shareArticle
     * treats empty as cannot share. This runs on the calling thread, not in the background.
     */
    private String getCurrentArticle(int paragraphNo) {
        String contentString = "";
        if (paragraphNo > 0) {
            db.open();
            Cursor c = db.getParagraph(paragraphNo, languageCode);

            // Only the first matching row is used. The shared text is title, explanation and
            // evidence joined by newlines, for example "T\nE\nV".
            if (c.moveToFirst()) {
                Content contentObj = new Content();
                contentObj.name = Utils.getParagraphTitle(getActivity(), languageCode, c.getString(c.getColumnIndex("_id")));
                contentObj.head = c.getString(c.getColumnIndex("explanation"));
                contentObj.body = c.getString(c.getColumnIndex("evidence"));
                contentString = contentObj.name + "\n" + contentObj.head + "\n" + contentObj.body;
            }
            // The cursor is closed before the adapter whose connection it reads from.
            c.close();
            db.close();
        }

        return contentString;
    }

    /**
     * Renders the HTML and keeps only the plain characters, so "<b>a</b>" becomes "a".
     */
    private String removeTags(String htmlText) {
        Spanned sp = Html.fromHtml(htmlText);
        return sp.toString();
    }

    /**
     * An inner class, so it reads the fragment's db, languageCode, arguments and views directly.
     * Its result field holds an error message, and staying empty means success; onPostExecute's
     * parameter of the same name is the loaded list.
     */
    private class GetContentTask extends AsyncTask<Void, Void, List<Content>> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes in the
         * background step visible to the post-execute step.
         */
        private String result = "";
        private Context context;

        public GetContentTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected List<Content> doInBackground(Void... params) {
            List<Content> paragraphs = new ArrayList<Content>();
            try {
                // The order of these adds fixes which row each paragraph fills. An SQLException
                // stops the remaining adds and records the error text instead.
                paragraphs.add(getContent(getArguments().getInt(ARG_RANDOM_CONTENT_NO1)));
                paragraphs.add(getContent(getArguments().getInt(ARG_RANDOM_CONTENT_NO2)));
                paragraphs.add(getContent(getArguments().getInt(ARG_RANDOM_CONTENT_NO3)));

            } catch (SQLException e) {
                // The message prefix comes from a string resource named "error_" plus the language
                // code, the same text stored in result.
                Log.e("getParagraphTask", Utils.getStringResourceByName(context, "error_" + languageCode) + ": " + e.getLocalizedMessage(), e);
                result = Utils.getStringResourceByName(context, "error_" + languageCode) + ":" + e.getLocalizedMessage();
            }

            return paragraphs;
        }

        @Override
        protected void onPostExecute(List<Content> result) {
            // On error, every hidden number is set to "0" and every excerpt shows the message;
            // titles keep their layout text.
            if (!this.result.isEmpty()) {
                tvHidden1.setText(0 + "");
                tv12.setText(this.result);
                tvHidden2.setText(0 + "");
                tv22.setText(this.result);
                tvHidden3.setText(0 + "");
                tv32.setText(this.result);
            } else {
                // With no error the list holds three items, so index 0 fills row 1, index 1 row 2
                // and index 2, the else branch, row 3.
                for (int i = 0; i < result.size(); i++) {
                    if (i == 0) {
                        tvHidden1.setText(result.get(i).id);
                        Spanned sp = Html.fromHtml(result.get(i).head);
                        tv11.setText(result.get(i).name);
                        // The excerpt is the rendered HTML cut at 300 characters, trimmed, with
                        // "..." added. A 450-character text shows its first 300 characters plus
                        // "...", while one of 300 or fewer is shown whole after trimming.
                        if (sp.length() > 300) {
                            tv12.setText(sp.subSequence(0, 300).toString().trim() + "...");
                        } else {
                            tv12.setText(sp.toString().trim());
                        }
                    } else if (i == 1) {
                        tvHidden2.setText(result.get(i).id);
                        Spanned sp = Html.fromHtml(result.get(i).head);
                        tv21.setText(result.get(i).name);
                        if (sp.length() > 300) {
                            tv22.setText(sp.subSequence(0, 300).toString().trim() + "...");
                        } else {
                            tv22.setText(sp.toString().trim());
                        }
                    } else {
                        tvHidden3.setText(result.get(i).id);
                        Spanned sp = Html.fromHtml(result.get(i).head);
                        tv31.setText(result.get(i).name);
                        if (sp.length() > 300) {
                            tv32.setText(sp.subSequence(0, 300).toString().trim() + "...");
                        } else {
                            tv32.setText(sp.toString().trim());
                        }
                    }
                }
            }
        }

        /**
         * Returns a Content with no fields set when no row matches. Each call opens and closes the
         * adapter, so one task opens it three times. It uses the task's stored context rather than
         * getActivity().
         */
        private Content getContent(int paragraphNo) {
            Content content = new Content();
            db.open();
            Cursor c = db.getParagraph(paragraphNo, languageCode);

            if (c.moveToFirst()) {
                // The page number and the title are both derived from the row's _id by helper
                // lookups.
                content.id = Utils.getParagraphNo(context, languageCode, c.getString(c.getColumnIndex("_id")));
                content.name = Utils.getParagraphTitle(context, languageCode, c.getString(c.getColumnIndex("_id")));
                content.head = c.getString(c.getColumnIndex("explanation"));
                content.body = c.getString(c.getColumnIndex("evidence"));
            }
            c.close();
            db.close();
            return content;
        }

    }
}
