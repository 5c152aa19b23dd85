/*
 * Wraps the parsed config.json so that callers read named sections without null checks. section
 * substitutes an empty object, so analyticsNames yields no names and theme yields no keys when a
 * section is absent. readAsset is shared with App, which reads feeds.json through it.
 */
package com.altero.pugpigbolt;

import android.content.Context;

import com.altero.pugpigbolt.util.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The app's settings, shipped as assets/config.json
 */
public class Config {

    private final JSONObject json;

    public Config(JSONObject json) {
        this.json = json;
    }

    public static Config load(Context context) {
        // Unparseable text gives an empty config through JSONUtils.parse, while a missing asset
        // throws from readAsset.
        return new Config(JSONUtils.parse(readAsset(context, "config.json")));
    }

    /**
     * The settings of one analytics provider, or null when the config doesn't name it
     */
    public JSONObject analytics(String name) {
        return section("analytics").optJSONObject(name);
    }

    Iterator<String> analyticsNames() {
        return section("analytics").keys();
    }

    JSONObject theme() {
        return section("theme");
    }

    /**
     * A top-level section, empty when the config has none
     */
    private JSONObject section(String name) {
        JSONObject section = json.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the asset in 4096-byte chunks until read returns -1, and only then decodes
            // the whole buffer as UTF-8. Because decoding waits for the full buffer, a multi-byte
            // character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("The app ships no " + name, e);
        }
    }
}
