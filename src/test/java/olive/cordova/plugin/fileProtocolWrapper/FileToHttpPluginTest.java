/*
 * Robolectric tests for the plugin registered as FileToHttpPlugin, covering its
 * storeStringValueByKey action and its interception of requests under the local page prefix. Each
 * test boots a fresh activity and takes the plugin from the web view's plugin manager. store()
 * passes raw JSON arguments to execute and keeps the callback result. serve() asks the web view
 * client to intercept a prefixed URL and reads the body as text. The value stored under
 * olive_native_updateId decides whether files come from the bundled assets or from a numbered
 * folder under the files directory.
 */
package olive.cordova.plugin.fileProtocolWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebResourceResponse;

import com.tallabex.eedition.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileToHttpPluginTest {
    private static final String SKIN = "http://localhost:8080/templates/app/";
    private MainActivity activity;
    private SystemWebView view;
    private CordovaPlugin plugin;

    /**
     * Keeps the last result in a field, so the test can read it without a real web view.
     */
    static class Result extends CallbackContext {
        PluginResult result;
        Result() { super("id", null); }
        @Override public void sendPluginResult(PluginResult pluginResult) { result = pluginResult; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.findViewById(100);
        plugin = view.getCordovaWebView().getPluginManager().getPlugin("FileToHttpPlugin");
    }

    private PluginResult store(String rawArgs) throws Exception {
        Result callback = new Result();
        plugin.execute("storeStringValueByKey", rawArgs, callback);
        // Stays null if the plugin never answered during execute.
        return callback.result;
    }

    private String serve(String path) throws Exception {
        WebResourceResponse response = Executors.newSingleThreadExecutor()
                .submit(() -> shadowOf(view).getWebViewClient().shouldInterceptRequest(view, SKIN + path)).get();
        // A null response and an empty one both map to null, so a missing file reads as null.
        return response == null || response.getData() == null ? null : new String(response.getData().readAllBytes());
    }

    @Test
    public void storesValueByKey() throws Exception {
        // getStatus returns an int, so it is compared with the enum ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), store("[\"edition\",\"May\"]").getStatus());
        assertEquals("May", PreferenceManager.getDefaultSharedPreferences(activity).getString("edition", null));
    }

    @Test
    public void storeErrors() throws Exception {
        // A value is missing, so the action reports an error with this exact message.
        PluginResult result = store("[\"edition\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("An error occurred while store value.", result.getStrMessage());
        // An empty key still reports OK, yet the next line expects no entry to be saved.
        assertEquals(PluginResult.Status.OK.ordinal(), store("[\"\",\"May\"]").getStatus());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getAll().size());
    }

    @Test
    public void servesUpdateThenBundledFiles() throws Exception {
        // The folder name 7 matches the update id stored below, giving the path 7/www/index.html.
        File updated = new File(activity.getFilesDir(), "7/www/index.html");
        updated.getParentFile().mkdirs();
        Files.writeString(updated.toPath(), "update 7");
        // With no update id stored, the bundled www/index.html is served and the query string is
        // ignored.
        assertEquals(new String(activity.getAssets().open("www/index.html").readAllBytes()), serve("index.html?x=1"));
        store("[\"olive_native_updateId\",\"7\"]");
        assertEquals("update 7", serve("index.html?x=1"));
        // A name found in neither place gives no response body.
        assertNull(serve("missing.html"));
    }
}
