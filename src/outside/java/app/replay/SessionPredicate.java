/*
 * Adapts the held filter to java.util.function.Predicate, handing each tested object to
 * RecordSession.matchesFilter.
 */
package app.replay;

import com.zenvevex.replaycapture.model.RecordSession;

import f7.l_2;

import java.util.function.Predicate;

public final class SessionPredicate implements Predicate {

    public final l_2 filter;

    public SessionPredicate(l_2 filter) {
        this.filter = filter;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // The result comes wholly from matchesFilter; this class adds no checks.
        return RecordSession.matchesFilter(this.filter, obj);
    }
}
