/*
 * Unsupported-operation exception naming a missing Play services feature; its message is "Missing
 * " plus String.valueOf of the feature, so a null feature gives "Missing null".
 */
package app.exceptions;

public final class MissingFeatureException extends UnsupportedOperationException
{
    private final com.google.android.gms.common.Feature feature;

    public MissingFeatureException(final com.google.android.gms.common.Feature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        final String value = String.valueOf(this.feature);
        final StringBuilder sb = new StringBuilder(value.length() + 8);
        sb.append("Missing ");
        sb.append(value);
        return sb.toString();
    }
}
