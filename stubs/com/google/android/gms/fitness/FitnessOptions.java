/*
 * Stand-in for Google Fit's FitnessOptions (play-services-fitness, not served): the data types an
 * app wants to read or write, given to the real Google Sign-In as the OAuth scopes they imply.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> implied = new ArrayList<>();
        for (String scope : scopes) {
            implied.add(new Scope(scope));
        }
        return implied;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", new ArrayList<>(scopes));
        return bundle;
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            if (access != ACCESS_READ && access != ACCESS_WRITE) {
                throw new IllegalArgumentException("valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE");
            }
            String scope = dataType.getScope();
            // The write scope is made by swapping ".read" for ".write" in the type's read scope,
            // where Google Fit takes each data type's own write scope.
            scopes.add(access == ACCESS_READ ? scope : scope.replace(".read", ".write"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(scopes));
        }
    }
}
