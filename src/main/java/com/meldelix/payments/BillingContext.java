/*
 * Holds one BillingService in a static field for the whole process; it is null until set, and each
 * set replaces the previous value.
 */
package com.meldelix.payments;

/**
 * Keeps the billing service that was constructed last.
 */
public class BillingContext {
    private static BillingService billingService;

    public static void setBillingService(BillingService service) {
        billingService = service;
    }

    public static BillingService getBillingService() {
        return billingService;
    }
}
