/*
 * Drives the web view client that the launched activity installs, to check how it routes link
 * clicks. A URL under the local page prefix stays in the main web view. Any other URL is taken
 * over and loaded inside an InAppBrowser dialog, which the test finds as the most recent dialog.
 */
package olive.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallabex.eedition.MainActivity;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.inappbrowser.InAppBrowserDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {
    @Test
    public void opensOutsideLinksInInAppBrowser() {
        SystemWebView view = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // false lets the main web view carry on loading the local page itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost:8080/templates/app/page2.html"));
        // true means the client consumed the navigation, so the main view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/story"));
        // The cast fails if the latest shown dialog is not the InAppBrowser one.
        InAppBrowserDialog dialog = (InAppBrowserDialog) ShadowDialog.getLatestDialog();
        WebView browser = dialog.findViewById(6);
        assertEquals("https://example.com/story", shadowOf(browser).getLastLoadedUrl());
    }
}
