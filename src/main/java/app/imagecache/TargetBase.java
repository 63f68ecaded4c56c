/*
 * Base for Picasso targets that holds the wrapped object weakly and fixes a hash at construction.
 * Because the hash is computed once, it stays stable even after the object is collected.
 */
package app.imagecache;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

abstract class TargetBase<T> implements Target {

    private final WeakReference<T> targetRef;
    private final String targetClassName;
    private final int targetHash;

    public TargetBase(T target) {
        Intrinsics.checkNotNullParameter(target, "target");

        this.targetRef = new WeakReference<>(target);
        this.targetClassName = target.getClass().getName();
        Intrinsics.checkNotNullExpressionValue(targetClassName, "getName(...)");
        // The hash combines the target's class name with the target's own hash (31*classHash +
        // targetHash). It does not use the subclass, so every subclass wrapping the same object
        // gets the same hash.
        this.targetHash = targetClassName.hashCode() * 31 + target.hashCode();
    }

    protected final WeakReference<T> getTarget() {
        return targetRef;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when they wrap the same target, whatever their subclass, so a NoOpTarget cancels the
        // CallbackTarget of the same view.
        if (!(obj instanceof TargetBase)) return false;
        // Equality needs the same stored hash and the same live referent. Two instances whose
        // referents are both cleared compare null == null, so they count as equal when their
        // hashes match.
        return ((TargetBase<?>) obj).hashCode() == hashCode() && ((TargetBase<?>) obj).targetRef.get() == targetRef.get();
    }

    @Override
    public int hashCode() {
        return targetHash;
    }
}
