/*
 * Connects the Facebook Audience Network SDK to the mediation framework for interstitial, rewarded
 * and banner ads. initialize fetches a bidder token into a shared field, then awaits the SDK's own
 * startup. Every server bidder adapter reads that field only when asked for server params, so
 * initialize must run first for them to succeed. Each load adapter factory parses its string
 * parameters, sets the SDK's test flag and wraps the result in a format-specific adapter.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XMediatorFacebookMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * Null until initialize runs and replaced on each later call; all server bidder adapters share
     * this one value.
     */
    private var bidderToken: String? = null

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        Either.Success(AudienceNetworkAds.isInitialized(applicationContext))

    @Suppress("UNCHECKED_CAST")
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The map cast is unchecked, so a non-String value is not caught here but only when it is
        // later used as a String.
        val initParams = FacebookInitParams.createFrom(params as Map<String, String>)
        // The bidder token is fetched even when the init params are invalid
        bidderToken = withContext(Dispatchers.IO) {
            // Moved onto the IO dispatcher so the SDK call does not run on the caller's thread.
            BidderTokenProvider.getBidderToken(applicationContext)
        }
        // Invalid init params return their own error, while valid ones suspend until the SDK
        // reports whether startup worked.
        return when (initParams) {
            is Either.Error -> Either.Error(initParams.error)
            is Either.Success -> initializeFacebook(initParams.value, applicationContext)
        }
    }

    /**
     * All three formats get the same kind of adapter, a new object per call, and all of them read
     * the same bidderToken.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Success(createServerBidderAdapter())

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Success(createServerBidderAdapter())

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Success(createServerBidderAdapter())

    @Suppress("UNCHECKED_CAST")
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return FacebookLoadParams.createFrom(params as Map<String, String>)
            .flatMap {
                // AdSettings is called statically, so each new adapter overwrites the test flag
                // set for earlier ones.
                setTestMode(it)
                Either.Success(it)
            }.map { FacebookInterstitialAdapter(application, it) }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return FacebookLoadParams.createFrom(params as Map<String, String>)
            .flatMap {
                setTestMode(it)
                Either.Success(it)
            }.map { FacebookRewardedAdapter(application, it) }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        return FacebookLoadParams.createFrom(params as Map<String, String>)
            .flatMap {
                setTestMode(it)
                Either.Success(it)
            }.map { FacebookBannerAdapter(application, it) }
    }

    /**
     * The SDK's init listener result is handed to wrapCallback along with the current coroutine
     * context. Any failed startup becomes AdapterLoadError.Initialization, and the SDK's result
     * details are dropped.
     */
    private suspend fun initializeFacebook(
        initParams: FacebookInitParams,
        applicationContext: Context
    ): Either<AdapterLoadError.Initialization, Unit> = wrapCallback(coroutineContext) { callback ->
        AudienceNetworkAds.buildInitSettings(applicationContext)
            .withInitListener { result ->
                callback(
                    if (result.isSuccess) Either.Success(Unit)
                    else Either.Error(AdapterLoadError.Initialization)
                )
            }
            .initialize()
    }

    private fun createServerBidderAdapter() = object : ServerBidderAdapter {
        // The token is read at call time, not when the adapter is created, so adapters made before
        // initialize can still succeed once it finishes.
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
            bidderToken.let {
                // A null or blank token, for example one read before initialize has run, is
                // reported as an initialization error.
                if (it.isNullOrBlank()) {
                    Either.Error(AdapterLoadError.Initialization)
                } else {
                    // A token "abc" becomes the server params {"buyer_uid": "abc"}.
                    Either.Success(ServerBidderAdapterResponse(mapOf("buyer_uid" to it)))
                }
            }
    }

    private fun setTestMode(loadParams: FacebookLoadParams) {
        AdSettings.setTestMode(loadParams.isTest)
    }
}
