package app.exceptions;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception
{
    @Deprecated
    protected final Status status;

    public ApiException(final Status status) {
        // A null g() yields a message ending in a colon and a space.
        super(status.f() + ": " + ((status.g() != null) ? status.g() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }
}
