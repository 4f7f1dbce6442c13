/*
 * Checks the library's models and request logging directly, without the activity. It covers how an
 * app store request logs the query under each setting of the configuration's logging switch. It
 * also checks that an app store result writes the same bytes after a trip through a Parcel. The
 * last two tests cover the order in which a link tries its URIs and then its app, and whether
 * entities count as remote.
 */
package io.branch.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.android.launcher3.R;

import io.branch.search.internal.shared.ModelHelpersKt;
import io.branch.search.ui.BranchEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DiscoveryRun;

@RunWith(RobolectricTestRunner.class)
public class BranchLibraryTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Each call replaces the library's instance, so a later toJson sees the new logging switch.
     */
    private void init(boolean queryLoggingDisabled) {
        BranchSearch.init(context, new BranchConfiguration(context.getString(R.string.branch_server_url),
                queryLoggingDisabled, new DefaultBranchIntentHandler()));
    }

    @Test
    public void appStoreRequestLogsTheQueryOnlyWhenAllowed() throws Exception {
        // Two spaces, Maps, a space and 293 x make 300 characters.
        String query = "  Maps " + "x".repeat(293);
        BranchAppStoreRequest request = BranchAppStoreRequest.create(query);
        init(false);
        JSONObject log = request.toJson();
        // The log keeps the full length, but the raw query only up to 256 characters.
        assertEquals(300, log.getInt("user_query_len"));
        assertEquals(query.substring(0, 256), log.getString("user_query"));
        // The normalised form, "maps " plus 293 x, is 298 characters and is cut to 256: five plus
        // 251.
        assertEquals("maps " + "x".repeat(251), log.getString("user_query_norm"));
        BranchRequestEntity entity = request.buildEntity("request-1", "app_store_search");
        // What is sent keeps the whole query and its whole normalised form.
        assertEquals(query, entity.getQuery());
        assertEquals("maps " + "x".repeat(293), entity.getNormalizedQuery());

        init(true);
        log = request.toJson();
        // With logging switched off, none of the three keys is written for the same request
        // object.
        assertFalse(log.has("user_query_len") || log.has("user_query") || log.has("user_query_norm"));
    }

    private static BranchAppStoreLinkResult appStoreResult(String linking) {
        return new BranchAppStoreLinkResult("s-1", "request-1", 2, "com.example.maps", "Maps link", "Maps Pro",
                "hint", "icon", "Offline maps", "impression", "click", "app_store_search", "app_store",
                4.5f, 1200L, "1,000,000+", "25 MB", linking);
    }

    @Test
    public void appStoreResultSurvivesAParcelAndNeedsAJsonArrayForLinking() {
        Parcel parcel = Parcel.obtain();
        // Linking is given as JSON array text.
        appStoreResult("[\"market://details?id=com.example.maps\"]").writeToParcel(parcel, 0);
        // The read position goes back to 0 before reading.
        parcel.setDataPosition(0);
        BranchAppStoreLinkResult copy = BranchAppStoreLinkResult.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Every field is written back in the same slot, so the two parcels are the same bytes.
        assertArrayEquals(parcel.marshall(), again.marshall());
        assertEquals(4.5f, copy.getAverageRating(), 0);
        assertEquals(1200L, copy.getRatingsCount());
        assertEquals("Offline maps", copy.getDescription());
        // Plain URI text that is not a JSON array fails in the constructor.
        assertThrows(JSONException.class, () -> appStoreResult("market://details"));
    }

    @Test
    public void linkOpensTheFirstUriThatResolvesElseItsAppElseNothing() throws Exception {
        // The first link's linking tries none:x and then geo:0,0; the second link has only none:x.
        BranchLocalAppResult app = new BranchLocalAppResult(new JSONObject(
                "{package_name:'com.example.maps',links:[{linking:['none:x','geo:0,0']},{linking:['none:x']}]}"), "r", 0);
        DiscoveryRun.installApp(context, "com.example.geo", "geo");
        // none:x finds no activity and is skipped, while geo:0,0 resolves and is started as a view
        // in a new task.
        assertTrue(app.getLinks().get(0).open(context));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:0,0", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // No URI resolves and the maps package is not installed, so nothing opens.
        assertFalse(app.getLinks().get(1).open(context));
        DiscoveryRun.installApp(context, "com.example.maps", null);
        // With the package installed, the same link falls back to launching it.
        assertTrue(app.getLinks().get(1).open(context));
        assertEquals("com.example.maps", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void entitiesKnowWhetherTheyAreRemote() throws Exception {
        BranchLocalAppResult app = new BranchLocalAppResult(new JSONObject("{links:[{}]}"), "r", 0);
        // An app entity retrieved locally is expected not to be remote, and a link entity not
        // retrieved locally is expected to be remote.
        assertFalse(ModelHelpersKt.isRemote(new BranchEntity.AppEntity(app, true)));
        assertTrue(ModelHelpersKt.isRemote(new BranchEntity.LinkEntity(app.getLinks().get(0), false)));
    }
}
