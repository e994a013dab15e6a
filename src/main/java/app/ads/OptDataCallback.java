/*
 * HTTP callback that replaces the self ad data when the server's version differs from the loaded
 * one. The body is decoded as UTF-8 and parsed as JSON, then loaded into the self ad manager and
 * saved raw to preferences, and Config.verbose is set; failures are logged and dropped.
 */
package app.ads;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONObject;

class OptDataCallback implements HttpCallback {
    final AdSdk optDataLoader;

    OptDataCallback(AdSdk optDataLoader) {
        this.optDataLoader = optDataLoader;
    }

    /**
     * Network failures are ignored, and the currently loaded data stays.
     */
    @Override
    public void onFailure(HttpRequest request, IOException e) {

    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            String result = new String(response.body, "utf-8");
            JSONObject json = new JSONObject(result);
            String version = json.optString("version");
            // Updates unless the version is present and equal to the loaded one. Example: with 7
            // loaded, a response of 7 is skipped, while 8 or a missing version field, which
            // optString turns into an empty string, reloads.
            if (TextUtils.isEmpty(version)
                    || (!TextUtils.isEmpty(version)&& !version.equals(SelfAdManager.getInstance().version)) ) {
                Logger.log("start update opt data");
                // If loadFromJson throws, saving and the flag are skipped.
                SelfAdManager.getInstance().loadFromJson(result);
                Prefs.getInstance().saveData(result);
                Config.verbose = true;
            }
        } catch (Exception e) {
            Logger.log("Receive opt data Error!!!", e);
        }
    }
}
