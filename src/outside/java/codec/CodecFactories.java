package codec;

import android.content.Context;

/**
 * Static utility methods for {@link CodecWrapper.Factory}.
 */
public final class CodecFactories {
    static {
        // Reading DEFAULT forces the Factory interface to initialize, so its DefaultCodecFactory
        // is built when this class loads. The annotation silences the deprecation warning.
        @SuppressWarnings("deprecation")
        CodecWrapper.Factory factory = CodecWrapper.Factory.DEFAULT;
    }

    /**
     *  Returns a DefaultCodecFactory, a CodecWrapper-creating Factory, configured with
     * a Context
     */
    public static CodecWrapper.Factory createFactory(Context context) {
        return new DefaultCodecFactory(context);
    }

}
