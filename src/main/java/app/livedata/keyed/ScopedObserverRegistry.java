/*
 * Contract for attaching an observer to a lifecycle owner, either under a string key or without
 * one.
 */
package app.livedata.keyed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public interface ScopedObserverRegistry<T> {
    void observe(LifecycleOwner lifecycleOwner, String key, Observer<? super T> observer);

    void observe(LifecycleOwner lifecycleOwner, Observer<? super T> observer);
}
