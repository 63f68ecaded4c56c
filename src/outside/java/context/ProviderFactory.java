/*
 * Factory contract that builds a ContextualProvider from a Context. Its companion produces the
 * default factory by passing ProviderDefaults.defaultFactory through a stored transform.
 */
package context;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public interface ProviderFactory {
    /**
     * Exposes the companion singleton as the entry point for obtaining the default factory.
     */
    public static final Companion DEFAULT = Companion.instance;

    ContextualProvider create(Context context);

    public static final class Companion {
        static final Companion instance = new Companion();
        // Applied to the default factory before it is returned.
        private static Function1<? super ProviderFactory, ? extends ProviderFactory> factory = IdentityFunction.instance;

        private Companion() {
        }

        public final ProviderFactory create() {
            // With the identity transform, this returns ProviderDefaults.defaultFactory itself.
            return factory.invoke(ProviderDefaults.defaultFactory);
        }
    }
}
