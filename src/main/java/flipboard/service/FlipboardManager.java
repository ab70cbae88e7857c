/*
 * Holds the app-wide state in one object. The constructor loads or creates the install id, derives
 * the build suffix, reads the bundled config, replaces the static Flap helper and restores the
 * signed-in user from the settings. setUser is the counterpart of that restore and writes the uid,
 * the accounts and the hidden items back. The config getters, the typeface cache and prepareUrl
 * serve the rest of the app.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.toolbox.usage.ScreenInfo;

/** The app-wide state: settings, device id, the signed-in user and the app config. */
public class FlipboardManager {
    public static FlipboardManager instance;
    public static Flap flap;
    public static boolean accountKitDisabled;
    public static boolean externalServicesDisabled;

    public final Context appContext;
    public final SharedPreferences sharedPreferences;
    /** A random id for this install, kept in the settings. */
    public final String udid;
    /** The version name's suffix after '-' (e.g. "beta"), null for a release build. */
    public final String buildSuffix;
    /** The signed-in user, null when nobody is signed in. */
    public User user;
    public final Typeface accentTypeface;
    public final FirstLaunchHandler firstLaunchHandler = new FirstLaunchHandler(this);

    private final ConfigSetting config;
    private final ItemFilter itemFilter = new ItemFilter(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private ConfigFirstLaunch firstLaunchConfig;

    public FlipboardManager(Context context) {
        // The application context is held so that this long-lived object does not keep a
        // short-lived activity alive; the passed context is used only when there is no application
        // context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sharedPreferences = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("udid", null);
        // The id is generated once and saved, so every later start reads the same id back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("udid", id).apply();
        }
        udid = id;
        String version = FlipboardApplication.getVersionName();
        // Takes everything after the first '-': "2.1-beta-3" gives "beta-3", and a version without
        // '-' gives null.
        buildSuffix = version.contains("-") ? version.substring(version.indexOf('-') + 1) : null;
        accentTypeface = getTypeface("serif");
        config = readConfig(appContext);
        // The static flap is replaced every time a manager is constructed.
        flap = new Flap(this);
        String uid = sharedPreferences.getString("uid", null);
        // A user is restored only when a uid was saved. The accounts come from the JSON array that
        // setUser stored, and a null parse result leaves the user with no accounts.
        if (uid != null) {
            user = new User(uid);
            Account[] accounts = JsonSerializationWrapper.fromJson(sharedPreferences.getString("user_accounts", "[]"), Account[].class);
            if (accounts != null) {
                for (Account a : accounts) {
                    user.addAccount(a);
                }
            }
            user.hiddenItemIds.addAll(sharedPreferences.getStringSet("user_hidden_items", Collections.<String>emptySet()));
        }
    }

    private static ConfigSetting readConfig(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
            ConfigSetting c = JsonSerializationWrapper.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), ConfigSetting.class);
            // A null parse result or a read error gives a ConfigSetting whose fields are all null,
            // including FirstLaunch, which applyConfig then treats as nothing to apply.
            return c != null ? c : new ConfigSetting();
        } catch (IOException e) {
            return new ConfigSetting();
        }
    }

    /** Runs the task on a background thread. */
    public static void runWithInstance(Runnable task) {
        // Each call starts a new thread of its own, with no pooling.
        new Thread(task, "FlipboardManager").start();
    }

    /** The server address: the "flap_server_url" setting, by default a loopback address. */
    public String getFlapServerUrl() {
        // Read on every request, so changing the setting sends the next call to the new address
        // without a restart.
        return sharedPreferences.getString("flap_server_url", appContext.getString(R.string.flap_server_default));
    }

    /** Signs the user in (or out with null) and remembers them, with their accounts and hidden items, for the next start. */
    public void setUser(User user) {
        this.user = user;
        if (user == null) {
            // The three keys are removed together so that a later start cannot restore the
            // accounts or hidden items of a signed-out user.
            sharedPreferences.edit().remove("uid").remove("user_accounts").remove("user_hidden_items").apply();
        } else {
            // The hidden ids are copied into a HashSet because preference string sets keep no
            // order and no duplicates.
            sharedPreferences.edit().putString("uid", user.uid).putString("user_accounts", JsonSerializationWrapper.toJson(user.getAccounts()))
                    .putStringSet("user_hidden_items", new HashSet<>(user.hiddenItemIds)).apply();
        }
    }

    public User user() {
        return user;
    }

    public boolean isReadOnly() {
        return user == null;
    }

    /** Server experiments apply to signed-in users. */
    public boolean isExperimentEligible() {
        return user != null;
    }

    /** The cover shows at a first launch: nobody signed in and the cover not yet seen. */
    public boolean shouldShowFirstLaunchCover() {
        return user == null && !sharedPreferences.getBoolean("first_launch_cover_shown", false);
    }

    /** A typeface by family name; "bold" and "normal" are the default family's styles. */
    public synchronized Typeface getTypeface(String name) {
        Typeface t = typefaces.get(name);
        if (t == null) {
            boolean bold = "bold".equals(name);
            // "bold" gives bold sans-serif, "normal" gives plain sans-serif, and "serif" gives the
            // plain serif family. Each name is created once and then cached, and the method is
            // synchronized so the cache map is never changed by two threads at once.
            t = Typeface.create(bold || "normal".equals(name) ? "sans-serif" : name, bold ? Typeface.BOLD : Typeface.NORMAL);
            typefaces.put(name, t);
        }
        return t;
    }

    public ConfigSetting config() {
        return config;
    }

    public ConfigSetting getConfig() {
        return config;
    }

    public ConfigSetting getConfigSettings() {
        return config;
    }

    public ConfigSetting getAppConfig() {
        return config;
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    public void postOnMainThread(Runnable task) {
        // Queues the task on the main looper, so it runs later even when called from the main
        // thread.
        mainHandler.post(task);
    }

    /**
     * Would ask the server for the items' likes and comments. The server stand-in keeps no social
     * activity, so there is nothing to fetch.
     */
    public void fetchSocialActivity(List<FeedItem> items) {
    }

    /** Analytics stand-in: screens are reported to no service. */
    public void trackScreen(ScreenInfo screenInfo) {
    }

    /** Takes the first-launch configuration from the app config. */
    public void prepareFirstLaunchConfig() {
        // Must run before getFirstLaunchConfig, which returns null until then; a config without
        // FirstLaunch leaves the value null.
        firstLaunchConfig = config.FirstLaunch;
    }

    public ConfigFirstLaunch getFirstLaunchConfig() {
        return firstLaunchConfig;
    }

    public Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(prepareUrl(url)));
    }

    /** Web URLs get the device id as the "udid" query parameter; others are returned unchanged. */
    public String prepareUrl(String url) {
        if (url == null || !url.matches("(?i)https?://.*")) {
            return url;
        }
        // appendQueryParameter inserts the ? or & itself and adds udid even when the URL already
        // carries one.
        return Uri.parse(url).buildUpon().appendQueryParameter("udid", udid).build().toString();
    }
}
