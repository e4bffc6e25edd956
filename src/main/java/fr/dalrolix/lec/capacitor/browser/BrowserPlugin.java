/*
 * Gives the web front end an open method under the plugin name Browser. It hands the given url to
 * any activity that handles ACTION_VIEW and then resolves the call at once.
 */
package fr.dalrolix.lec.capacitor.browser;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Browser")
public class BrowserPlugin extends Plugin {

    @PluginMethod
    public void open(PluginCall call) {
        String url = call.getString("url");
        // When the url key is missing, the call is rejected and no intent starts.
        if (url == null) {
            call.reject("Must provide a URL to open");
            return;
        }
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        call.resolve();
    }
}
