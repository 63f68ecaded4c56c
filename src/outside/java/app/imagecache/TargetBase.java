package app.imagecache;

import M6.D_2;

import java.lang.ref.WeakReference;

/**
 * Holds the target weakly. Identity is fixed at construction, so it still holds after the target
 * is collected.
 */
abstract class TargetBase<T> implements D_2 {

    private final WeakReference<T> targetRef;
    private final String targetClassName;
    private final int targetHash;

    public TargetBase(T target) {
        g7.l_2.f(target, "target");

        this.targetRef = new WeakReference<>(target);
        this.targetClassName = target.getClass().getName();
        g7.l_2.e(targetClassName, "getName(...)");
        this.targetHash = targetClassName.hashCode() * 31 + target.hashCode();
    }

    protected final WeakReference<T> getTarget() {
        return targetRef;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by the stored hash alone: any two TargetBase instances with equal hashes are
        // equal, whatever their subclass.
        if (!(obj instanceof TargetBase)) return false;
        return ((TargetBase<?>) obj).hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return targetHash;
    }
}
