/*
 * Holds the settings for a client connection: account, scopes, gravity, view, package, client id
 * and options, plus a mutable session number. The constructor replaces a null scope set, scope map
 * or options with an empty or default value. It also precomputes the union of the base scopes with
 * every per-API scope set in the map. Builder collects the account, scopes, package and client id,
 * then builds with gravity 0, no view and no per-API scope map, so built settings have allScopes
 * equal to their base scopes.
 */
package app.client;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import api.ApiKey;
import collection.ScopeCollection;
import options.ClientOptions;

public final class ClientSettings {
    private final Account account;
    /**
     * Base scopes, as an unmodifiable view of the caller's set, or an empty set when null was
     * passed.
     */
    private final Set scopes;
    /**
     * Union of the base scopes and every per-API scope set in scopeMap, copied into a new set
     * during construction.
     */
    private final Set allScopes;
    private final Map scopeMap;
    private final int gravity;
    private final String clientPackage;
    private final ClientOptions clientOptions;
    private final View view;
    private final String clientId;
    /**
     * The only non-final field; it stays null until setSessionNumber is called.
     */
    private Integer sessionNumber;

    public ClientSettings(Account account, Set scopes, Map scopeMap, int gravity, View view, String clientPackage, String clientId, ClientOptions clientOptions, boolean bool) {
        this.account = account;
        this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
        if (scopeMap == null) {
            scopeMap = Collections.emptyMap();
        }
        this.scopeMap = scopeMap;
        this.view = view;
        this.gravity = gravity;
        this.clientPackage = clientPackage;
        this.clientId = clientId;
        this.clientOptions = clientOptions == null ? ClientOptions.DEFAULT : clientOptions;
        // Starts from this.scopes, which has already had null replaced, so a null argument adds
        // nothing. Example: base {a} with map values holding {b} and {a, c} gives {a, b, c}.
        HashSet combined = new HashSet(this.scopes);

        // Union of the base scopes and every per-API scope set
        for (Object scopeData : scopeMap.values()) {
            // Every map value must be a ScopeData, or this cast throws ClassCastException.
            combined.addAll(((ScopeData) scopeData).scopes);
        }

        this.allScopes = Collections.unmodifiableSet(combined);
    }

    public Account getAccount() {
        return this.account;
    }

    @Deprecated
    public String getAccountName() {
        return this.account != null ? this.account.name : null;
    }

    public Account getAccountOrDefault() {
        // When no account was set, builds a new placeholder Account with a fixed name and type on
        // each call, so this never returns null.
        return this.account != null ? this.account : new Account("<<default account>>", "com.google");
    }

    public Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    public Set<Scope> getScopesFor(ApiKey<?> apiKey) {
        ScopeData scopeData = (ScopeData)this.scopeMap.get(apiKey);
        // With no entry, or an empty one, for the key, the shared base set is returned. Otherwise
        // a fresh mutable set of base plus that key's scopes is returned, and allScopes is left
        // unchanged.
        if (scopeData != null && !scopeData.scopes.isEmpty()) {
            HashSet combined = new HashSet(this.scopes);
            combined.addAll(scopeData.scopes);
            return combined;
        } else {
            return this.scopes;
        }
    }

    public int getGravity() {
        return this.gravity;
    }

    public String getClientPackage() {
        return this.clientPackage;
    }

    public Set<Scope> getScopes() {
        return this.scopes;
    }

    public View getView() {
        return this.view;
    }

    public final ClientOptions getClientOptions() {
        return this.clientOptions;
    }

    public final Integer getSessionNumber() {
        return this.sessionNumber;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final void setSessionNumber(Integer sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public static final class Builder {
        private Account account;
        private ScopeCollection scopes;
        private String clientPackage;
        private String clientId;
        private final ClientOptions clientOptions;

        public Builder() {
            this.clientOptions = ClientOptions.DEFAULT;
        }

        public ClientSettings build() {
            Account account = this.account;
            ScopeCollection scopes = this.scopes;
            int gravity = 0;
            Object view = null;
            String clientPackage = this.clientPackage;
            String clientId = this.clientId;
            ClientOptions clientOptions = this.clientOptions;
            // Passes null for the scope map, so the constructor uses an empty map and allScopes
            // holds only the base scopes.
            ClientSettings settings = new ClientSettings(account, scopes, null, gravity, (View)view, clientPackage, clientId, clientOptions, false);
            return settings;
        }

        public Builder setClientPackage(String clientPackage) {
            this.clientPackage = clientPackage;
            return this;
        }

        /**
         * Creates the collection on the first call and appends on each later one. If this is never
         * called, scopes stays null and the built settings get an empty scope set.
         */
        public final Builder addScopes(Collection scopes) {
            if (this.scopes == null) {
                this.scopes = new ScopeCollection<>();
            }

            this.scopes.addAll(scopes);
            return this;
        }

        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public final Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }
    }
}
