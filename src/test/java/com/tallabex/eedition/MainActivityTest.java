/*
 * Robolectric tests for the host activity and its manifest. The first test runs the full
 * lifecycle, then checks the first loaded URL and that two named plugins are registered. The
 * second test only looks up two permissions through the package manager.
 */
package com.tallabex.eedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithSkinPageAndPlugins() {
        // setup() drives onCreate through resume, so loadUrl has already run before the shadow is
        // read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemWebView view = activity.findViewById(100);
        assertEquals("http://localhost:8080/templates/app/index.html", shadowOf(view).getLastLoadedUrl());
        PluginManager plugins = view.getCordovaWebView().getPluginManager();
        assertNotNull(plugins.getPlugin("FileToHttpPlugin"));
        assertNotNull(plugins.getPlugin("UrlLauncher"));
    }

    @Test
    public void declaresPermissionNames() throws Exception {
        // setup() is left out because reading permissions needs the package manager but no
        // lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // getPermissionInfo throws NameNotFoundException when the name is not declared, which
        // fails the test without an assert.
        activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        activity.getPackageManager().getPermissionInfo(Manifest.permission.RECEIVE_ADM_MESSAGE, 0);
    }
}
