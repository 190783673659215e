/*
 * init must run before any other method, since it fills tools from preferences; every change after
 * that rewrites the whole list as JSON. A tool's pinned and hidden flags place it in the pinned
 * list, the linked list or neither, and unhideAll returns hidden ones to their lists.
 */
package ca.fenvomex.atlys.common;

import android.content.Context;
import android.content.SharedPreferences;

import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.domain.model.Links;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The privacy resources shown on the Privacy Resources screen. They are kept as Gson JSON in the
 * encrypted preferences under Constants.DEFAULT_PRIVACY_TOOLS; a link "Scan" runs the installed
 * app permission scan instead of opening a page.
 */
public class PrivacyTools {

    public final SharedPreferences preferences;
    /**
     * Empty until init runs, so getLinked and getPinned return nothing before it.
     */
    public ArrayList<Links> tools = new ArrayList<>();

    public PrivacyTools(Context context) {
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
    }

    /**
     * Loads the stored tools, storing the defaults on first use.
     */
    public void init() {
        String json = preferences.getString(Constants.DEFAULT_PRIVACY_TOOLS, null);
        // Only a missing key counts as first use; a stored empty list is read back as it is.
        if (json == null) {
            tools = new ArrayList<>();
            tools.add(new Links("Scan My App Permissions", "Scan", true, false));
            tools.add(new Links("Check My Email For Breaches", "https://haveibeenpwned.com", true, false));
            tools.add(new Links("Surveillance Self-Defense", "https://ssd.eff.org", false, false));
            tools.add(new Links("Privacy Guides", "https://www.privacyguides.org", false, false));
            tools.add(new Links("Google My Activity", "https://myactivity.google.com", false, false));
            save();
        } else {
            Type type = new TypeToken<ArrayList<Links>>() {}.getType();
            tools = new Gson().fromJson(json, type);
        }
    }

    public ArrayList<Links> getLinked() {
        ArrayList<Links> linked = new ArrayList<>();
        for (Links links : tools) {
            if (!links.isPinned() && !links.isHide()) {
                linked.add(links);
            }
        }
        return linked;
    }

    public ArrayList<Links> getPinned() {
        ArrayList<Links> pinned = new ArrayList<>();
        for (Links links : tools) {
            if (links.isPinned() && !links.isHide()) {
                pinned.add(links);
            }
        }
        return pinned;
    }

    /**
     * Saves once after clearing every flag, not once per tool.
     */
    public void unhideAll() {
        for (Links links : tools) {
            links.setHide(false);
        }
        save();
    }

    /**
     * Replaces the stored tool with the same title by the given one and saves the list.
     */
    public void saveToolByTool(Links tool) {
        for (int i = 0; i < tools.size(); i++) {
            // Titles act as keys: every tool with an equal title is replaced, and when none
            // matches the list is unchanged but still saved.
            if (tools.get(i).getTitle().equals(tool.getTitle())) {
                tools.set(i, tool);
            }
        }
        save();
    }

    private void save() {
        // Gson writes the full list each time, and apply stores it in the background.
        preferences.edit().putString(Constants.DEFAULT_PRIVACY_TOOLS, new Gson().toJson(tools)).apply();
    }
}
