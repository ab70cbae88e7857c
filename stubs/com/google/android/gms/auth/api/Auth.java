// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.auth.api;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sign-in (GoogleSignInApi) and saved credentials (CredentialsApi). Sign-in starts an Intent with action SIGN_IN; its result
 * Intent carries the extras "account" (e-mail), "token" and, on failure, "error". Credentials saved
 * with CredentialsApi.save(client, credential) are what later requests find; the hint picker is an Intent with action
 * HINT_PICKER whose result carries a Credential under Credential's extra key.
 */
public final class Auth {
    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API");
    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.SIGN_IN");
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Always reports success at once and clears nothing, GoogleAuthUtil.tokens included;
            // Play services signs the account out of the app.
            return new PendingResult<>(new Status(0, null));
        }

        /** Success when the data names an account and no error. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String account = data.getStringExtra("account");
            String token = data.getStringExtra("token");
            if (account == null || data.getStringExtra("error") != null) {
                return new GoogleSignInResult(new Status(12501, null), null);
            }
            if (token != null) {
                GoogleAuthUtil.tokens.put(account, token);
            }
            return new GoogleSignInResult(new Status(0, null), new GoogleSignInAccount(account));
        }
    }

    public static final class CredentialsApi {
        /** Saved credentials by id, the latest last. */
        public final Map<String, Credential> saved = new LinkedHashMap<>();

        /**
         * The one saved credential the request allows, else status 4 (no credential); several need the
         * user's pick: status 6 with a resolution Intent (action CREDENTIAL_PICKER) whose result carries a Credential.
         */
        public synchronized PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
            Credential found = null;
            int count = 0;
            for (Credential credential : saved.values()) {
                boolean allowed = credential.accountType == null ? request.passwordLoginSupported : request.accountTypes != null && Arrays.asList(request.accountTypes).contains(credential.accountType);
                if (allowed) {
                    found = credential;
                    count++;
                }
            }
            if (count > 1) {
                Intent picker = new Intent("com.google.android.gms.auth.api.credentials.CREDENTIAL_PICKER");
                return new PendingResult<>(new CredentialRequestResult(new Status(6,
                        PendingIntent.getActivity(client.context, 0, picker, PendingIntent.FLAG_IMMUTABLE)), null));
            }
            return new PendingResult<>(new CredentialRequestResult(new Status(found != null ? 0 : 4, null), found));
        }

        /** Replaces a credential with the same id. */
        public synchronized PendingResult<Status> save(GoogleApiClient client, Credential credential) {
            // Stores at once and always reports success; Play services may first return a
            // resolution asking the user to confirm the save.
            saved.remove(credential.id);
            saved.put(credential.id, credential);
            return new PendingResult<>(new Status(0, null));
        }

        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            Intent intent = new Intent("com.google.android.gms.auth.api.credentials.HINT_PICKER")
                    .putExtra("account_types", request.accountTypes)
                    .putExtra("show_add_account", request.hintPickerConfig != null && request.hintPickerConfig.showAddAccountButton);
            return PendingIntent.getActivity(client.context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
