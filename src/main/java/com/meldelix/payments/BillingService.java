/*
 * The request methods return nothing, so their answers must travel another way; in the tests they
 * arrive as Unity messages built from JSON payloads.
 */
package com.meldelix.payments;

import android.content.Intent;

/**
 * The billing calls that Unity makes on a store's service.
 */
public interface BillingService {
    boolean bindService();

    void unbindService();

    void getItemSkus(String payload);

    void getPurchases(String payload);

    void purchase(String payload);

    void consume(String payload);

    boolean handleActivity(int requestCode, int resultCode, Intent data);
}
