/*
 * Stand-in for the Android host: runs the Launcher under Robolectric against the search server
 * stand-in, prints what each list shows before and after typing -Dquery, and writes
 * target/discovery.png. Started by the README's run command, not by the tests; the tests share its
 * helpers.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryRun {

    @Test
    public void run() throws Exception {
        try (SearchServer server = new SearchServer(RuntimeEnvironment.getApplication().getString(R.string.branch_server_url))) {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            RecyclerView list = launcher.findViewById(R.id.discovery_list);
            await(() -> server.calls.contains("query_hint"));
            settle();
            System.out.println("== Before typing\n" + rows(list));
            String query = System.getProperty("query", "map");
            ((EditText) launcher.findViewById(R.id.search_field)).setText(query);
            await(() -> server.calls.contains("app_store_search"));
            settle();
            System.out.println("== After typing \"" + query + "\"\n" + rows(list));
            View screen = launcher.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/discovery.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screen written to target/discovery.png");
        }
    }

    /** One line per row on screen: the adapter that shows it, then its visible texts. */
    public static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            rows.append(holder.getBindingAdapter().getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts(holder.itemView, new ArrayList<>()))).append('\n');
        }
        return rows.toString();
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    /** Installs a package with one activity: a launcher one, or one that views URIs of the scheme. */
    public static void installApp(Context context, String packageName, String scheme) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(scheme == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
        if (scheme == null) {
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            filter.addDataScheme(scheme);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the answers on their way arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
