/*
 * Runs BranchSearch under Robolectric against a local HTTP server that answers from a catalogue
 * and records every request path and analytics event. A fresh server is started before each test
 * and closed after it. Each test first calls init, which installs that test's control document in
 * the catalogue and initializes the SDK. init then waits for a zero-state answer and clears the
 * recorded calls and events, so assertions see only the test's own traffic. answer turns the
 * callback API into a blocking call by pumping the main looper until the callback has set a value.
 */
package io.branch.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.android.launcher3.R;

import io.branch.search.ui.BranchEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.DiscoveryRun;
import stubs.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class BranchSearchTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private SearchServer server;

    @Before
    public void startServer() throws Exception {
        // The server binds the host and port of the same branch_server_url resource that init
        // passes to BranchConfiguration, so SDK requests reach it.
        server = new SearchServer(context.getString(R.string.branch_server_url));
    }

    @After
    public void stopServer() {
        // Closing frees the port, which the next test's server binds again.
        server.close();
    }

    private BranchSearch init(String control) throws Exception {
        // put replaces the previous test's control entry; the server returns this object to any
        // control request the SDK makes.
        server.catalogue.put("control", new JSONObject(control));
        BranchSearch search = BranchSearch.init(context, new BranchConfiguration(
                context.getString(R.string.branch_server_url), false, new DefaultBranchIntentHandler()));
        // Calls are sent in order, so what earlier tests left queued is done once this answers.
        BranchSearchTest.<List<BranchEntity>>answer(search::zeroState);
        // Cleared only after the zero-state answer, so its zero_state request and any events it
        // caused don't count toward exact checks such as List.of("remote_search").
        server.calls.clear();
        server.events.clear();
        return search;
    }

    /** Makes the call and waits for its answer; every call made before it is done by then. */
    private static <T> T answer(Consumer<BranchSearchCallback<T>> call) throws InterruptedException {
        // The value stays null until the callback runs, so a callback that delivers null never
        // ends the wait, and await fails after its five seconds.
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        DiscoveryRun.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void searchBringsBackTheMatchingEntriesOnly() throws Exception {
        BranchSearch search = init("{}");
        // The server lower-cases only the catalogue fields, not the query. The padded upper-case
        // query therefore matches only if the SDK sends it trimmed and lower-cased as
        // normalized_query.
        List<BranchAppResult> remote = answer(callback -> search.remoteSearch(" MAP ", callback));
        assertEquals(1, remote.size());
        BranchAppResult guide = remote.get(0);
        assertEquals("City Guide", guide.getAppName());
        assertEquals("com.example.guide", guide.getPackageName());
        assertEquals("Walking tour", guide.getLinks().get(0).getDescription());
        BranchLinkResult ad = guide.getLinks().get(1);
        assertEquals("Museum map", ad.getName());
        assertTrue(ad.isAd());
        assertEquals(1, ad.getResultId());
        assertEquals(guide.getRequestId(), ad.getRequestId());
        // The link must hold the very group object it came in, not an equal copy.
        assertSame(guide, ad.getParentAppGroup());

        BranchAppStoreSearchResult store = answer(callback -> search.appStoreSearch(BranchAppStoreRequest.create("map"), callback));
        assertEquals(2, store.getResults().size());
        BranchAppStoreLinkResult pro = store.getResults().get(0);
        assertEquals("Maps Pro", pro.getAppName());
        assertEquals("1,000,000+", pro.getDownloadsCount());
        assertEquals("25 MB", pro.getAppSizeInMB());
        assertEquals(4.5f, pro.getAverageRating(), 0);
        assertEquals(store.getRequestId(), pro.getRequestId());
        assertEquals("Map Maker", store.getResults().get(1).getAppName());
        // The analytics event goes out separately from the search answer, so the test waits for
        // it; init cleared events, so exactly one is expected.
        DiscoveryRun.await(() -> server.events.size() == 1);
        assertEquals("map", server.events.get(0).getString("user_query"));
    }

    @Test
    public void aSwitchedOffFeatureSendsNothingAndAnswersEmpty() throws Exception {
        // The unknown feature key is there to show that the control parser tolerates it while
        // still honouring the disabled app store search.
        BranchSearch search = init("{app_store_search:{enabled:false},unknown_feature:{enabled:true}}");
        BranchAppStoreSearchResult store = answer(callback -> search.appStoreSearch(BranchAppStoreRequest.create("map"), callback));
        assertTrue(store.getResults().isEmpty());
        assertFalse(store.getRequestId().isEmpty());
        List<BranchAppResult> remote = answer(callback -> search.remoteSearch("map", callback));
        assertEquals(1, remote.size());
        // calls logs every request path, analytics included, so this shows that no
        // app_store_search request left the SDK.
        assertEquals(List.of("remote_search"), server.calls);
    }

    @Test
    public void eventsReachAnalyticsUnlessItIsOff() throws Exception {
        BranchSearch search = init("{}");
        BranchQueryHint hint = new BranchQueryHint("weather", "request-1", 0);
        search.trackImpressions(new View(context), hint);
        new CustomEvent().set("ENTER_ZS", "DRAWER_CLICK").track();
        DiscoveryRun.await(() -> server.events.size() == 2);
        assertEquals("BranchQueryHint", server.events.get(0).getString("type"));
        assertEquals("request-1", server.events.get(0).getString("request_id"));
        assertEquals("DRAWER_CLICK", server.events.get(1).getString("ENTER_ZS"));

        server.events.clear();
        BranchSearch off = init("{analytics:{enabled:false}}");
        off.trackImpressions(new View(context), hint);
        new CustomEvent().set("ENTER_ZS", "DRAWER_CLICK").track();
        // query_hint returns every catalogue entry whatever the query, hence two hints. The round
        // trip orders the check after the tracked events, so an empty list means they were
        // dropped.
        List<BranchQueryHint> hints = answer(callback -> off.queryHints("", callback));
        assertEquals(2, hints.size());
        assertTrue(server.events.isEmpty());
    }
}
