/*
 * Singleton Kotlin function that returns its ProviderFactory argument unchanged, used as the
 * default transform in ProviderFactory.Companion.
 */
package context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IdentityFunction extends Lambda<ProviderFactory> implements Function1<ProviderFactory, ProviderFactory> {
    public static final IdentityFunction instance = new IdentityFunction();

    IdentityFunction() {
        // Declares arity 1 for Kotlin's Lambda.
        super(1);
    }

    @Override
    public final ProviderFactory invoke(ProviderFactory it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it;
    }
}
