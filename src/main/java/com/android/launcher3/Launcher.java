/*
 * Runs the discovery screen: every edit of the search field empties six result lists and asks the
 * search library again. Each answer refills its own list only if the field still holds the text it
 * was asked for. The lists back six adapters joined in one ConcatAdapter, so rows always appear in
 * the fixed order zero state, hints, suggestions, local, remote, app store, whatever order the
 * answers come in. The library has to be initialised in onCreate before the first search. Answers
 * come back on the main thread, so the lists are only touched there.
 */
package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.discovery.BranchAppStoreAdapter;
import com.android.launcher3.discovery.BranchAutoSuggestAdapter;
import com.android.launcher3.discovery.BranchHintAdapter;
import com.android.launcher3.discovery.BranchLocalContainerAdapter;
import com.android.launcher3.discovery.BranchRemoteContainerAdapter;
import com.android.launcher3.discovery.BranchZeroStateAdapter;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchAppStoreLinkResult;
import io.branch.search.BranchAppStoreRequest;
import io.branch.search.BranchAutoSuggestion;
import io.branch.search.BranchConfiguration;
import io.branch.search.BranchLocalAppResult;
import io.branch.search.BranchQueryHint;
import io.branch.search.BranchSearch;
import io.branch.search.DefaultBranchIntentHandler;
import io.branch.search.ui.BranchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery screen: a search field over one list that shows the zero state and hints while the
 * field is empty, and suggestions, local, remote and app store results for the text typed.
 */
public class Launcher extends Activity {

    /**
     * The lists are final and are only cleared and refilled in place, never replaced, so each
     * adapter keeps reading the list it was given.
     */
    private final List<BranchEntity> mZeroState = new ArrayList<>();
    private final List<BranchQueryHint> mHints = new ArrayList<>();
    private final List<BranchAutoSuggestion> mSuggestions = new ArrayList<>();
    private final List<BranchLocalAppResult> mLocalResults = new ArrayList<>();
    private final List<BranchAppResult> mRemoteResults = new ArrayList<>();
    private final List<BranchAppStoreLinkResult> mAppStoreResults = new ArrayList<>();
    private EditText mSearchField;
    private ConcatAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before search(""), since every BranchSearch call fails until init; false
        // leaves query logging allowed.
        BranchSearch.init(this, new BranchConfiguration(getString(R.string.branch_server_url), false,
                new DefaultBranchIntentHandler()));
        setContentView(R.layout.launcher);
        mSearchField = findViewById(R.id.search_field);
        // Tapping a hint or a suggestion calls setText, which fires the watcher below and so
        // starts a search for that text.
        mAdapter = new ConcatAdapter(new BranchZeroStateAdapter(mZeroState, this),
                new BranchHintAdapter(mHints, mSearchField::setText),
                new BranchAutoSuggestAdapter(mSuggestions, mSearchField::setText),
                new BranchLocalContainerAdapter(mLocalResults),
                new BranchRemoteContainerAdapter(mRemoteResults),
                new BranchAppStoreAdapter(mAppStoreResults));
        ((RecyclerView) findViewById(R.id.discovery_list)).setAdapter(mAdapter);
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one made by setText, starts a new search for the whole
                // text.
                search(s.toString());
            }
        });
        // Fills the empty-field rows at start, since the watcher only fires on edits.
        search("");
    }

    /**
     * Empties every list, then asks for the ones that the query shows.
     */
    private void search(String query) {
        // Clearing first makes rows for the previous text disappear at once, instead of waiting
        // for answers that may never come.
        for (List<?> list : List.of(mZeroState, mHints, mSuggestions, mLocalResults, mRemoteResults, mAppStoreResults)) {
            list.clear();
        }
        notifyAdapters();
        BranchSearch search = BranchSearch.getInstance();
        // An empty field asks only for zero state and hints; any other text asks the four query
        // searches, whose answers can arrive in any order.
        if (query.isEmpty()) {
            search.zeroState(results -> show(query, mZeroState, results));
            search.queryHints(query, results -> show(query, mHints, results));
        } else {
            search.autoSuggest(query, results -> show(query, mSuggestions, results));
            search.localSearch(query, results -> show(query, mLocalResults, results));
            search.remoteSearch(query, results -> show(query, mRemoteResults, results));
            search.appStoreSearch(BranchAppStoreRequest.create(query),
                    result -> show(query, mAppStoreResults, result.getResults()));
        }
    }

    /**
     * Refills the list with an answer, unless the text has changed since the query was sent.
     */
    private <T> void show(String query, List<T> list, List<T> results) {
        // Stale answers are dropped: after typing "m" then "ma", the answer for "m" finds "ma" in
        // the field and is ignored, so it cannot overwrite newer rows.
        if (query.equals(mSearchField.getText().toString())) {
            list.clear();
            list.addAll(results);
            notifyAdapters();
        }
    }

    private void notifyAdapters() {
        // Every child adapter is told, not only the one whose list changed, so all shown rows are
        // rebound on each answer.
        for (RecyclerView.Adapter<?> adapter : mAdapter.getAdapters()) {
            adapter.notifyDataSetChanged();
        }
    }
}
