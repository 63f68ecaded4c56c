/*
 * Sign-in client interface that adds connecting and delivering a response to a callbacks object.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.signin.internal.zae;

public interface SignInService extends Api.Client {
    void connect();

    void deliverResponse(zae callbacks);
}
