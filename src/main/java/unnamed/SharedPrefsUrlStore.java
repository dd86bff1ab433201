/*
 * Persists URLs in SharedPreferences under a caller-chosen string id, stored as text and parsed
 * back on read.
 */
package unnamed;

import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;

public class SharedPrefsUrlStore implements UrlStore {
    private SharedPreferences prefs;

    public SharedPrefsUrlStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void put(String uriId, URL url) {
        String urlString = url.toString();
        // Each operation ignores an empty id.
        if (uriId.length() == 0)  return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(uriId, urlString);
        // apply makes the change visible to this preferences object at once but writes it to disk
        // asynchronously.
        editor.apply();
    }

    @Override
    public URL get(String uriId) {
        if (uriId.length() == 0)  return null;

        String urlString = prefs.getString(uriId, "");
        if (urlString.length() == 0)  return null;

        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            remove(uriId);
            return null;
        }
    }

    @Override
    public void remove(String uriId) {
        if (uriId.length() == 0) return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uriId);
        editor.apply();
    }
}
