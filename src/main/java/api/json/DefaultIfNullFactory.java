package api.json;

import Q6.o_2;
import Q6.u_2;

import com.zenvevex.api.moshi.SetDefaultIfNull;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import app.collections.l_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class DefaultIfNullFactory implements JsonAdapter.Factory {
    /**
     * Returns the last annotation of the given class, or null if none matches, paired with all the
     * other annotations.
     */
    private final <T, R extends T> o_2<R, Set<T>> splitAnnotations(Set<? extends T> set, Class<R> cls) {
        HashSet remaining = new HashSet();
        Object found = null;
        for (Object element : set) {
            if (cls.isInstance(element)) {
                found = cls.cast(element);
            } else {
                remaining.add(element);
            }
        }
        return u_2.a(found, remaining);
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        l_2.f(type, "type");
        l_2.f(annotations, "annotations");
        l_2.f(moshi, "moshi");
        o_2 split = splitAnnotations(annotations, SetDefaultIfNull.class);
        SetDefaultIfNull setDefaultIfNull = (SetDefaultIfNull) split.a();
        // SetDefaultIfNull is removed before asking for the next adapter, so the delegate is the
        // plain adapter for the type.
        JsonAdapter delegate = moshi.nextAdapter(this, type, (Set) split.b());
        if (setDefaultIfNull == null) {
            return delegate;
        }
        return new NullDefaultAdapter(setDefaultIfNull, delegate, type);
    }
}
