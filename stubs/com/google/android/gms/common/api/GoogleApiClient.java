// Stand-in for the Google Play Games sign-in client: connecting succeeds when Google Play
// services are on the device and fails with SERVICE_MISSING when they are not.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private String accountName;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public String getAccountName() {
        return builder.accountName;
    }

    public void connect() {
        // Answers at once on the calling thread; the real client connects asynchronously and
        // reports through its callbacks later.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(builder.context);
        connected = status == ConnectionResult.SUCCESS;
        if (connected) {
            // With no callbacks added this throws NullPointerException, while the real client
            // simply notifies no one.
            builder.callbacks.onConnected(null);
        } else {
            builder.failedListener.onConnectionFailed(new ConnectionResult(status, null));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }
}
