/*
 * Declares a read-only view of ad settings, such as timeouts, ad frequencies, line-item limits,
 * banner timing, event and credit retry settings and development-mode payloads. It also exposes a
 * call that starts a configuration update and setters that hand the implementation its report and
 * remote services.
 */
package com.meldelix.sdk.mobileads;

import java.util.List;

public interface AdConfiguration extends AdService {

    void beginUpdatingConfig();

    int getDefaultInterstitialTimeoutSeconds();

    int getDefaultIncentivizedTimeoutSeconds();

    int getDefaultIncentivizedPollingInterval();

    int getProviderTimeout();

    int getClientSideStorageValueExpiration();

    int getDefaultInterstitialAdFrequency();

    int getDefaultInterstitialCloseDelaySeconds();

    int getMaxBannerLineItems();

    int getMaxInterstitialLineItems();

    /**
     * The three banner timing getters return long, unlike the int interstitial and incentivized
     * timing getters.
     */
    long getDefaultBannerLoadDelaySeconds();

    long getDefaultBannerExpirySeconds();

    long getDefaultBannerTimeoutSeconds();

    int getDefaultBannerRotationInterval();

    int getPrecacheTTL();

    String getConfigVersion();

    String getLatestZADEVersion();

    String getSelectAdsOutputFormat();

    int getSelectAdsMaxLineItems();

    String getRedirectorHost();

    String getDevelopmentModePayloadType();

    String getDevelopmentModePayload();

    int getDefaultPrestitialLoadIntervalSeconds();

    List<Long> getXPromoInstalledGames();

    boolean shouldReportEvents();

    long getEventRetryInterval();

    int getEventRetryLimit();

    long getIncentivizedCreditRetryInterval();

    int getIncentivizedCreditRetryLimit();

    int getUserAttributesSyncInterval();

    /**
     * Implementations receive both collaborators through these setters rather than through this
     * interface's getters.
     */
    void setReportService(AdReportService adReportService);

    void setRemoteService(AdRemoteService adRemoteService);
}
