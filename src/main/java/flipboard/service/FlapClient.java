/*
 * Turns each server call into a lazily run RxJava observable. call wraps request, which builds a
 * URL-encoded form, posts it, parses the JSON answer and throws an IOException unless success is
 * true, so RxJava routes the message to onError. Typed calls then decode only the result member
 * with Gson; untyped calls decode the whole answer. The shared state is the static Gson instance,
 * the single FlapNetwork client and a single-thread scheduler that keeps board topic saves in
 * order. Every request reads FlipboardManager.instance, so the manager must exist before any of
 * these observables is subscribed.
 */
package flipboard.service;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.model.BoardInfo;
import flipboard.model.BoardsResponse;
import flipboard.model.FlapObjectResult;
import flipboard.model.SectionFeed;
import flipboard.model.TopicInfo;
import flipboard.model.UserInfo;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The app's calls to its server, at FlipboardManager.getFlapServerUrl(). Each call is a form POST
 * to "v1/<name>" carrying the signed-in user's uid as "userid" and the client's experiment groups
 * (Experiments.getExperiments(), when not empty) as "experiments"; the server answers
 * {success, errormessage, result}. The observables are cold and run on Schedulers.io() (board topic
 * saves on a thread of their own); a failed call reaches onError with the server's message.
 */
public class FlapClient {
    /**
     * One Gson instance serves every io thread, since Gson is thread-safe.
     */
    static final Gson gson = new Gson();
    private static final FlapNetwork client = new FlapNetwork();
    /**
     * A single worker thread runs topic saves strictly in subscription order, so two quick edits
     * to the same board cannot arrive at the server reversed.
     */
    private static final Scheduler boardTopicSaves = Schedulers.from(Executors.newSingleThreadExecutor());

    public static FlapNetwork getClient() {
        return client;
    }

    /** The calls about the signed-in user's own data. */
    public static class FlapNetwork {
        public Observable<BoardsResponse> getBoards() {
            return call(BoardsResponse.class, "boards");
        }

        /**
         * Renames the user (null leaves a value unchanged) and updates the signed-in user's
         * account. The server keeps the name and avatar; description and website are not stored.
         */
        public Observable<UserInfo> updateUserProfile(final String fullName, final String description, final String avatarUrl, final String website) {
            // The request runs only when the observable is subscribed, and again for each
            // subscription.
            return Observable.fromCallable(new Callable<UserInfo>() {
                @Override
                public UserInfo call() throws IOException {
                    UserInfo info = gson.fromJson(request("updateUserProfile", "fullName", fullName, "avatarUrl", avatarUrl).get("result"), UserInfo.class);
                    User user = FlipboardManager.instance.user;
                    // The local user is updated only when the answer's uid matches the signed-in
                    // user, so an answer that arrives after a sign-out or an account switch leaves
                    // the current user alone.
                    if (user != null && info.uid.equals(user.uid)) {
                        // setUser then writes the uid, the accounts and the hidden items back to
                        // the settings, so the new name survives a restart.
                        user.addAccount(new Account("flipboard", info.name, info.email, info.avatarUrl));
                        FlipboardManager.instance.setUser(user);
                    }
                    return info;
                }
            }).subscribeOn(Schedulers.io());
        }
    }

    /** Signs in with a username or email and a password. */
    public static Observable<UserInfo> login(String usernameOrEmail, String password) {
        return call(UserInfo.class, "login", "username", usernameOrEmail, "password", password);
    }

    /** Creates an account; an email address also gives the username (its part before the "@"). */
    public static Observable<UserInfo> createAccount(String usernameOrEmail, String password, String fullName) {
        return call(UserInfo.class, "createAccount", "username", usernameOrEmail, "password", password, "fullName", fullName);
    }

    /** Finds (or, unless loginOnly, creates) the account bound to this service identity. */
    public static Observable<UserInfo> loginWithService(String service, String token, String extra, boolean loginOnly) {
        return call(UserInfo.class, "loginWithService", "service", service, "token", token, "extra", extra, "loginOnly", String.valueOf(loginOnly));
    }

    public static Observable<FlapObjectResult> removeBoard(String remoteId) {
        // A null type makes call decode the whole answer as a FlapObjectResult instead of its
        // result member.
        return call(null, "removeBoard", "boardId", remoteId);
    }

    /** Replaces the board's topics with these. Saves go out one after another, so the last one sent is kept. */
    public static Observable<FlapObjectResult> updateBoardTopics(final String boardId, final List<String> topicIds) {
        return Observable.fromCallable(new Callable<FlapObjectResult>() {
            @Override
            public FlapObjectResult call() throws IOException {
                // The topic ids travel as one comma-joined value, e.g. [a, b] is sent as
                // topicIds=a%2Cb after encoding; the whole answer is decoded, as with a null type
                // in call.
                return gson.fromJson(request("updateBoardTopics", "boardId", boardId, "topicIds", String.join(",", topicIds)), FlapObjectResult.class);
            }
        }).subscribeOn(boardTopicSaves);
    }

    /** Topics of the catalog, those matching the title's words first. */
    public static Observable<List<TopicInfo>> getTopicSuggestions(String title) {
        // The anonymous TypeToken subclass keeps the generic List<TopicInfo> type, so Gson builds
        // TopicInfo elements instead of maps.
        return call(new TypeToken<List<TopicInfo>>() {}.getType(), "topicSuggestions", "title", title);
    }

    public static Observable<BoardInfo> createBoard(String title, List<String> topicIds) {
        return call(BoardInfo.class, "createBoard", "title", title, "topicIds", String.join(",", topicIds));
    }

    /** One page of a section; a null pageKey asks for the first page. */
    public static Observable<SectionFeed> getSectionFeed(String sectionId, String pageKey) {
        // request leaves a null pageKey out of the form, so a first-page request carries no
        // pageKey field at all.
        return call(SectionFeed.class, "sectionFeed", "sectionId", sectionId, "pageKey", pageKey);
    }

    /**
     * Emits Pair(sectionId, share URL), delivered on the main thread because the caller shares it
     * from there. The link is made from the section id alone; description, image and the boolean
     * are not part of it (the only caller passes false).
     */
    public static Observable<Object> getSectionShareUrl(FlipboardActivity activity, final String sectionId, String description, String imageUrl, boolean unused) {
        return FlapClient.<String>call(String.class, "shareUrl", "sectionId", sectionId)
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String url) {
                        // The map runs on the io thread; only delivery to the subscriber moves to
                        // the main thread through observeOn.
                        return new Pair<>(sectionId, url);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The call's "result" as the given type, or the whole answer as a FlapObjectResult when type is null. */
    static <T> Observable<T> call(final Type type, final String path, final String... params) {
        // fromCallable delays the request until subscription, and an IOException thrown inside
        // reaches the subscriber's onError.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws IOException {
                JsonObject answer = request(path, params);
                // With a type, only the "result" member is decoded; with a null type, the whole
                // answer, success flag included, becomes a FlapObjectResult.
                return type == null ? (T) gson.fromJson(answer, FlapObjectResult.class) : gson.<T>fromJson(answer.get("result"), type);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Posts the name/value pairs (null values are left out) and returns the answer, or throws with the server's message. */
    static JsonObject request(String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // The user is read when the request is sent, not when the observable is built, so an
        // observable made before sign-in carries the uid if it is subscribed afterwards.
        User user = FlipboardManager.instance.user;
        if (user != null && user.uid != null) {
            form.append("userid=").append(URLEncoder.encode(user.uid, "UTF-8"));
        }
        String experiments = Experiments.getExperiments();
        if (!experiments.isEmpty()) {
            // Every field after the first gets a leading &; the form.length() check covers a form
            // that has no userid.
            form.append(form.length() > 0 ? "&" : "").append("experiments=").append(URLEncoder.encode(experiments, "UTF-8"));
        }
        // The params alternate name and value, and an odd trailing name has no value and is
        // ignored. Only values are encoded, so ("title", "a b") adds title=a+b.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        String base = FlipboardManager.instance.getFlapServerUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "v1/" + path).openConnection();
        try {
            // With output enabled, HttpURLConnection sends a POST with the form as its body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Error statuses are read from the error stream so that the server's JSON error
            // message still reaches the caller; a null stream means there is no body, and the
            // status code is reported instead.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("Server error " + connection.getResponseCode());
            }
            JsonObject answer;
            try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                // Gson returns null for an empty body, which the next check turns into the generic
                // message.
                answer = gson.fromJson(reader, JsonObject.class);
            }
            // A missing or false success flag fails the call, and the server's errormessage
            // becomes the exception text seen in onError.
            if (answer == null || !answer.has("success") || !answer.get("success").getAsBoolean()) {
                throw new IOException(answer != null && answer.has("errormessage") ? answer.get("errormessage").getAsString() : "Bad answer from server");
            }
            return answer;
        } finally {
            // Disconnects both on success and on every throw, including the IOException for a
            // false success flag.
            connection.disconnect();
        }
    }
}
