/*
 * Serves WebView requests under the skin base URL from local files, and prefers an updated copy in
 * app storage over the bundled asset. remapUri drops the query, turns the rest of the URL into a
 * www/ path, and looks first under the files directory in a folder named by the update id, then in
 * android_asset. It returns null when neither file exists or anything throws. JavaScript stores
 * string preferences through execute, and storing the update-id key also refreshes the cached id.
 * initialize must run first, because it builds both filesystems and reads the base URL.
 */
package olive.cordova.plugin.fileProtocolWrapper;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.file.AssetFilesystem;
import org.apache.cordova.file.Filesystem;
import org.apache.cordova.file.LocalFilesystem;
import org.apache.cordova.file.LocalFilesystemURL;
import org.json.JSONException;

public class FileToHttpPlugin extends CordovaPlugin {
    private String OliveSkinUrl = ""; //sample: http://host:port/templates/TabSample
    private String RootAppDir = "file:///android_asset/";
    /**
     * Starts empty so that GetRecentAppId reads the id from preferences on first use. execute
     * overwrites it when the update-id key is stored.
     */
    private String RecentAppId = "";
    /**
     * Preference key whose value names the update folder under the files directory.
     */
    private String RecentAppIdKey = "olive_native_updateId";


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        AppAssetsFileSystem = new AssetFilesystem(webView.getContext().getAssets(), webView.getResourceApi());
        // Roots the local filesystem at the app's internal files directory, where updated copies
        // are looked up.
        AppLocalFileSystem = new LocalFilesystem("files",webView.getContext(),webView.getResourceApi(),new File(webView.getContext().getFilesDir().getAbsolutePath()));
        OliveSkinUrl = preferences.getString("OliveSkinURL", RootAppDir);
    }

    private AssetFilesystem AppAssetsFileSystem;
    private LocalFilesystem AppLocalFileSystem;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        boolean retval = true;
        try {

            if (action.equals("storeStringValueByKey")) {
                String key = args.getString(0);
                String value = args.getString(1);

                // Null or empty keys store nothing, yet the call still reports success.
                if (key != null && !key.isEmpty()) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
                    String storedValue = sharedPreferences.getString(key, null);

                    // Writes only when the value differs from the stored one, so repeated stores
                    // skip the commit.
                    if (!value.equals(storedValue)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(key, value);
                        editor.commit();
                        if(key.equals(RecentAppIdKey)){
                            RecentAppId = value;
                        }
                    }
                }
            }

            // Reached for every action name, so other actions also report success without doing
            // anything.
            callbackContext.success();
        } catch (Exception ex) {
            retval = false;
            callbackContext.error("An error occurred while store value.");
        }

        return retval;
    }

    @Override
    public Uri remapUri(Uri uri) {
        Uri retval = null;
        try {
            // URLs outside the skin base return null, which leaves them to normal loading.
            if (uri.toString().startsWith(OliveSkinUrl)) {
                String assetsFilePath = ConvertUrlToAssetsFilePath(uri);
                String updatedFileFullPath = GetUpdatedFilePath(assetsFilePath);
                // A null updated path, when no update id is stored, counts as missing, so the
                // bundled asset is tried next.
                if (IsFileExists(updatedFileFullPath, AppLocalFileSystem)) {
                    retval = Uri.parse(updatedFileFullPath);
                }
                else{
                    String appAssetOriginalFullPath = RootAppDir + assetsFilePath;
                    if(IsFileExists(appAssetOriginalFullPath, AppAssetsFileSystem)){
                        retval = Uri.parse(appAssetOriginalFullPath);
                    }
                }
            }

        } catch (Exception exp) {
        }
        return retval;
    }

    private String ConvertUrlToAssetsFilePath(Uri uri) throws URISyntaxException {
        String url = GetUrlWithoutParameters(uri);
        // replace removes every occurrence of the base, not only the leading one.
        url=url.replace(OliveSkinUrl,"");
        return "www/"+url;
    }

    private String GetUrlWithoutParameters(Uri uri) throws URISyntaxException {
        // Rebuilding with a null query drops the parameters, while scheme, authority, path and
        // fragment are kept.
        URI retval = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
        return retval.toString();
    }

    private String GetUpdatedFilePath(String filePath) {
        String retval;
        String updateId = GetRecentAppId();
        if (updateId == null) {
            retval = null;
        } else {
            // Joins the local root URI, the update-id folder and the www-relative path without
            // adding a separator after the root.
            retval=AppLocalFileSystem.getRootUri()+updateId+"/"+filePath;
        }
        return retval;
    }

    private String GetRecentAppId() {
        String retval;
        if (RecentAppId != "") {
            retval = RecentAppId;
        } else {
            RecentAppId = null;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
            // Stays null when the key was never stored, and GetUpdatedFilePath then returns null.
            RecentAppId = sharedPreferences.getString(RecentAppIdKey, null);
            retval = RecentAppId;
        }
        return retval;
    }

    private boolean IsFileExists(String filePath,Filesystem fileSystem) {
        boolean retval;
        if (filePath == null) {
            retval = false;
        } else {
            final Uri inputuri = Uri.parse(filePath);
            // Converts the full URI into the filesystem's own URL form before the existence check.
            LocalFilesystemURL lUrl = fileSystem.toLocalUri(inputuri);
            retval = fileSystem.exists(lUrl);
        }
        return retval;
    }
}
