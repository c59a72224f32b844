/*
 * Cordova plugin that intercepts WebView navigation. initialize reads the skin base URL from
 * preferences. onOverrideUrlLoading then sends any http or https URL outside that base to the
 * InAppBrowser plugin, and lets every other URL load normally. It offers no JavaScript actions.
 */
package olive.cordova.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONException;

public class UrlLauncher extends CordovaPlugin {

    private String OliveSkinUrl = ""; //sample: http://host:port/templates/app
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Falls back to the app's asset root when the OliveSkinURL preference is absent. URLs are
        // kept in the WebView by a prefix test against this value.
        OliveSkinUrl = preferences.getString("OliveSkinURL", "file:///android_asset/");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // No action names are handled, so every JavaScript call is rejected.
        return false;
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        boolean retval = false;

        // External http(s) links outside the skin are opened in the InAppBrowser
        if(!url.startsWith(OliveSkinUrl) && (url.startsWith("http://") || url.startsWith("https://"))){
            PluginManager pluginManager = this.webView.getPluginManager();
            // InAppBrowser open arguments: the URL, target "_blank" for a separate browser view,
            // and empty options.
            JSONArray openArgs = new JSONArray().put(url).put("_blank").put("");
            pluginManager.exec("InAppBrowser", "open", "", openArgs.toString());
            // Returning true stops the WebView from loading the URL itself.
            retval = true;
        }
        return retval;
    }
}
