/*
 * Tests whether a Uri's authority equals a fixed string; and, negate and or only defer to the
 * Predicate defaults.
 */
package welderex.hub;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class UriPatternPredicate implements Predicate {
    public final String uriPattern;

    public UriPatternPredicate(String str) {
        this.uriPattern = str;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    /**
     * A non-Uri argument throws ClassCastException, and a Uri with no authority tests false.
     */
    @Override
    public final boolean test(Object obj) {
        // As the authority lambdas of IntentSanitizer.Builder: the pattern must equal the uri's authority.
        return this.uriPattern.equals(((Uri) obj).getAuthority());
    }
}
