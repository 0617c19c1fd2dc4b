// Stand-in for Google+ sign-in: the account is the one that the client was built with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    public static final String API = "Plus.API";

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }

    public static final Account AccountApi = new Account();
}
