package app.exceptions;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception
{
    @Deprecated
    protected final Status status;

    public ApiException(final Status status) {
        // A null getStatusMessage() yields a message ending in a colon and a space.
        super(status.getStatusCode() + ": " + ((status.getStatusMessage() != null) ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }
}
