/*
 * Drives the real Launcher activity under Robolectric against a local SearchServer and reads the
 * list back as lines of adapter name and row text. The setup waits until the startup hints are
 * shown and then clears the captured events. Each test therefore starts from the empty-field rows
 * and counts only its own events. Typing goes through setText, which fires the activity's watcher,
 * and type waits for the app store rows, the last search queued, before reading.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubs.DiscoveryRun.await;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.discovery.BranchLocalContainerAdapter;
import com.android.launcher3.discovery.BranchRemoteEntityAdapter;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLocalAppResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.DiscoveryRun;
import stubs.SearchServer;

/**
 * A tall screen lets every row be laid out, which row() needs, since
 * findViewHolderForAdapterPosition has no holder for a row that is not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LauncherTest {

    private SearchServer server;
    private Launcher launcher;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // The server has to be listening before the activity is built, since onCreate already
        // sends the control fetch and the first searches to this URL.
        server = new SearchServer(RuntimeEnvironment.getApplication().getString(R.string.branch_server_url));
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        list = launcher.findViewById(R.id.discovery_list);
        // The map of paris hint is the last empty-field row, and hints are queued after the zero
        // state on the one search thread.
        await(() -> rows().contains("BranchHintAdapter: map of paris"));
        server.events.clear();
    }

    @After
    public void stop() {
        server.close();
    }

    private String rows() {
        return DiscoveryRun.rows(list);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText searchField() {
        return launcher.findViewById(R.id.search_field);
    }

    private void type(String query) throws InterruptedException {
        searchField().setText(query);
        // The app store search is queued last, and answers are posted in queue order, so its rows
        // mean the other answers are already shown; the wait only ends for a query that has app
        // store rows.
        await(() -> rows().contains("BranchAppStoreAdapter"));
    }

    @Test
    public void openingShowsTheZeroStateAndHints() {
        // Zero-state rows come before hints because that is the adapter order, not the order of
        // arrival.
        assertEquals("BranchZeroStateAdapter: Maps\nBranchZeroStateAdapter: Drive home | 20 min\n"
                + "BranchZeroStateAdapter: Coffee Club | Ad\nBranchHintAdapter: weather\n"
                + "BranchHintAdapter: map of paris\n", rows());
        // Row 0 is an app row, which has no description, so that view is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.description).getVisibility());
    }

    @Test
    public void typingShowsSuggestionsAndResults() throws Exception {
        type("map");
        assertEquals("BranchAutoSuggestAdapter: map of paris\nBranchAutoSuggestAdapter: maps near me\n"
                + "BranchLocalContainerAdapter: Maps | Home | 12 Main St\n"
                + "BranchLocalContainerAdapter: Map of hotels | Sponsored | Ad\n"
                + "BranchRemoteContainerAdapter: City Guide | Map of Paris | Walking tour | Museum map | Ad\n"
                + "BranchAppStoreAdapter: Maps Pro | 1M downloads · 25 MB\n"
                + "BranchAppStoreAdapter: Map Maker | 5K downloads · Size varies\n", rows());
        // Row 5 is the first app store row.
        assertEquals(4.5f, ((RatingBar) row(5).findViewById(R.id.rating_bar)).getRating(), 0);
    }

    @Test
    public void tappingAHintSearchesForIt() throws Exception {
        // Row 4 is the map of paris hint. The expected rows for this text hold no app store rows,
        // so the wait is on a remote row instead of going through type.
        row(4).performClick();
        assertEquals("map of paris", searchField().getText().toString());
        await(() -> rows().contains("City Guide"));
        assertEquals("BranchAutoSuggestAdapter: map of paris\n"
                + "BranchRemoteContainerAdapter: City Guide | Map of Paris | Walking tour | Museum map | Ad\n", rows());
    }

    @Test
    public void tappingARowOpensItAndReportsIt() throws Exception {
        DiscoveryRun.installApp(launcher, "com.example.maps", null);
        row(0).performClick();
        assertEquals("com.example.maps", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // The click is expected to produce two analytics events, the first an impression typed
        // AppEntity.
        await(() -> server.events.size() == 2);
        assertEquals("AppEntity", server.events.get(0).getString("type"));
        assertEquals("DRAWER_CLICK", server.events.get(1).getString("ENTER_ZS"));

        type("map");
        // Row 2 is the local Maps card, and its app part opens the app.
        row(2).findViewById(R.id.app_layout).performClick();
        assertEquals("com.example.maps", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void recycledRowsAndLargeCountsBindRight() throws Exception {
        FrameLayout parent = new FrameLayout(launcher);
        // Binding an ad app and then a non-ad app into the same holder checks that the second bind
        // undoes what the first one set.
        BranchLocalContainerAdapter local = new BranchLocalContainerAdapter(List.of(
                new BranchLocalAppResult(new JSONObject("{is_ad:true,links:[]}"), "r", 0),
                new BranchLocalAppResult(new JSONObject("{links:[]}"), "r", 1)));
        var card = local.onCreateViewHolder(parent, 0);
        local.onBindViewHolder(card, 0);
        local.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.app_layout).getVisibility());

        // The same check for remote links: after a non-ad link, the ad label is hidden again.
        BranchAppResult app = new BranchAppResult(new JSONObject("{links:[{is_ad:true},{}]}"), "r", 0);
        BranchRemoteEntityAdapter remote = new BranchRemoteEntityAdapter(app.getLinks());
        var link = remote.onCreateViewHolder(parent, 0);
        remote.onBindViewHolder(link, 0);
        remote.onBindViewHolder(link, 1);
        assertEquals(View.GONE, link.itemView.findViewById(R.id.ad).getVisibility());

        type("photo");
        // The expected text for photo checks a downloads count in the billions.
        assertEquals("BranchAppStoreAdapter: Photo Editor | 5B downloads · 40 MB\n", rows());
    }
}
