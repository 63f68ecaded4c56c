/*
 * Lets a @SetDefaultIfNull annotation on a type wrap that type's normal adapter. create strips the
 * annotation from the set and asks Moshi for the next adapter after this factory, using the
 * remaining annotations. It wraps the result in a NullDefaultAdapter only when the annotation was
 * present.
 */
package api.json;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

import com.zenvevex.api.moshi.SetDefaultIfNull;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;


import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class DefaultIfNullFactory implements JsonAdapter.Factory {
    /**
     * Returns the matching element paired with a new set of every other element. If several
     * elements match, the last one seen is returned; if none match, null is returned.
     */
    private final <T, R extends T> Pair<R, Set<T>> splitAnnotations(Set<? extends T> set, Class<R> cls) {
        HashSet remaining = new HashSet();
        Object found = null;
        for (Object element : set) {
            if (cls.isInstance(element)) {
                found = cls.cast(element);
            } else {
                remaining.add(element);
            }
        }
        return new Pair(found, remaining);
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        Pair split = splitAnnotations(annotations, SetDefaultIfNull.class);
        SetDefaultIfNull setDefaultIfNull = (SetDefaultIfNull) split.getFirst();
        JsonAdapter delegate = moshi.nextAdapter(this, type, (Set) split.getSecond());
        if (setDefaultIfNull == null) {
            return delegate;
        }
        return new NullDefaultAdapter(setDefaultIfNull, delegate, type);
    }
}
