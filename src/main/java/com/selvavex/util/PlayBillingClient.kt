/*
 * Keeps a stored subscription flag in step with Google Play Billing for one subscription product,
 * and records that product's display price. Public entry points first load product details through
 * a lazily connected BillingClient, then either query existing purchases or launch the purchase
 * flow. Results come back asynchronously: purchase-flow results arrive at onPurchasesUpdated, and
 * owned-purchase queries arrive at onQueryPurchasesResponse. Both paths verify the purchase's RSA
 * signature against an embedded public key before calling changeSubStatus. changeSubStatus writes
 * the flag through CustomizationHelper and refreshes AdmobHelper settings only when the flag
 * changes.
 */
package com.selvavex.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * The instance acts as its own purchase-update listener and its own purchase-query listener, so
 * results for either kind of request come back to methods of this class.
 */
class PlayBillingClient(application: Application) : PurchasesUpdatedListener, PurchasesResponseListener {
    private val mBillingClient: BillingClient
    private val mContext: Context

    companion object {
        private var mInstance: PlayBillingClient? = null
        /**
         * The first call builds the instance, and later calls return that same object without
         * using their application argument.
         */
        fun getInstance(application: Application): PlayBillingClient {
            if (mInstance == null) {
                mInstance = PlayBillingClient(application)
            }
            return mInstance!!
        }

        /**
         * Holds the formatted price of the first pricing phase of the first offer. It stays empty
         * until checkSubscriptionStatus finds the product, and becomes empty if any level of that
         * lookup chain is null.
         */
        var subPrice = ""
        @JvmName("subPriceValue") fun getSubPrice(): String = subPrice
        const val TAG = "PlayBillingClient"
        const val packageName = "com.selvavex"
        const val SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions?sku=monthly_subs_ua&package=com.selvavex"
        const val SUBSCRIPTION_SKU_NAME = "monthly_subs_ua"
        private const val PURCHASE_SKU_NAME = "onetime_ua"
        private const val KEY_FACTORY_ALGORITHM = "RSA"
        private const val SIGNATURE_ALGORITHM = "SHA1withRSA"
        const val SKU_TYPE = BillingClient.ProductType.INAPP
        /**
         * Used both as the product id queried from Play and as the id matched against the skus of
         * incoming purchases.
         */
        const val SKU = SUBSCRIPTION_SKU_NAME

        private const val TEST_INAPP_1 = "android.test.purchased"
        private const val TEST_INAPP_2 = "android.test.canceled"
        private const val TEST_INAPP_3 = "android.test.item_unavailable"
    }

    /**
     * Only the application context is kept, so the instance does not hold on to an Activity.
     */
    init {
        mContext = application.applicationContext
        // understand that error come in purchaseUpdateListener
        mBillingClient = BillingClient.newBuilder(application.applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
    }

    /**
     * Only an OK result passes purchases on for checking. Already-owned and cancelled results are
     * just logged, and any other code is ignored, so the stored status does not change on those
     * paths.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                handlePurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, "Item is already owned")
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.d(TAG, "item canceled")
            }
        }
    }

    /**
     * Sets up two async steps in sequence: it loads product details, stores the price, and only
     * then queries owned subscriptions. Because the client connects inside loadSkuDetails,
     * checkStatus runs only after that connection has succeeded.
     */
    fun checkSubscriptionStatus() {
        loadSkuDetails(SKU, { list ->
            if (list.isNotEmpty()) {
                // For example, a product whose subscriptionOfferDetails is null leaves subPrice as
                // "" instead of throwing.
                subPrice = list.first().subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice ?: ""
                Log.d(TAG, "subPrice: $subPrice")

                checkStatus(BillingClient.ProductType.SUBS, SKU)
            } else {
                Log.e(TAG, "Cannot find iap monthly_subs_ua")
            }
        }, { reason -> Log.e(TAG, reason) })
    }

    /**
     * Does not connect the client itself, so callers must run it after a successful connection.
     * The result is delivered to onQueryPurchasesResponse.
     */
    private fun checkStatus(type: String, sku: String) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(type)
            .build()
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, this)
    }

    /**
     * onFail receives a reason string for every failure case handled here: lookup failure, missing
     * product, already owned, and a flow that could not start. A started flow reports its final
     * outcome later through onPurchasesUpdated.
     */
    fun buySubscription(activity: Activity, onFail: (String) -> Unit) {
        loadSkuDetails(SKU, { list ->
            if (list.isNotEmpty()) {
                val productDetails = list.first()
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(productDetails.subscriptionOfferDetails?.get(0)!!.offerToken)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                // The returned result only says whether the purchase screen could be shown; it
                // does not say whether the user bought anything.
                val responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams)
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Start billing flow - OK")
                } else if (responseCode.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    onFail("Item already owned")
                    Log.d(TAG, "Item already owned")
                } else {
                    onFail("Cannot purchase this subscription")
                    Log.e(TAG, "Cannot purchase subscription: " + responseCode.responseCode)
                }
            } else {
                onFail("Cannot find iap monthly_subs_ua")
                Log.e(TAG, "Cannot find iap monthly_subs_ua")
            }
        }, { reason ->
            onFail(reason)
            Log.e(TAG, reason)
        })
    }

    /**
     * Runs onSuccess right away when the client is ready. Otherwise it starts a connection and
     * runs onSuccess only when setup returns OK, and runs onFailed on a setup error.
     */
    private fun withConnectedBillingClient(onSuccess: () -> Unit, onFailed: () -> Unit) {
        if (!mBillingClient.isReady) {
            mBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        onSuccess()
                    } else {
                        Log.e(
                            TAG,
                            "Failed to finish billing client setup: ${billingResult.responseCode}, ${billingResult.debugMessage}"
                        )
                        onFailed()
                    }
                }

                // This callback can also fire after a successful setup, so onFailed may run after
                // onSuccess has already run for the same request.
                override fun onBillingServiceDisconnected() {
                    Log.e(TAG, "Billing service disconnected")
                    onFailed()
                }
            })
        } else {
            onSuccess()
        }
    }

    /**
     * Always asks for the SUBS product type, whatever id is passed, and wraps the single id in a
     * one-element product list.
     */
    private fun loadSkuDetails(
            sku: String,
            onSuccess: (productDetailsList: List<ProductDetails>) -> Unit,
            onFail: (String) -> Unit
    ) {
        val skuList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(skuList)
            .build()

        withConnectedBillingClient(
            onSuccess = {
                mBillingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            // An OK response with an empty list means Play does not know the id,
                            // so it is treated as a failure.
                            if (productDetailsList.isNotEmpty()) {
                                onSuccess(productDetailsList)
                            } else {
                                Log.e(TAG, "Cannot find iap monthly_subs_ua")
                                onFail("Cannot find iap " + sku)
                            }
                        }
                        // On this path the subscription is marked inactive, and neither onSuccess
                        // nor onFail runs, so callers get no callback.
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            changeSubStatus(false)
                        }
                        else -> {
                            Log.e(TAG, "Cannot find iap monthly_subs_ua")
                            onFail("Cannot find iap " + sku)
                        }
                    }
                }
            },
            onFailed = {
                onFail("Failed to connect")
            }
        )
    }

    /**
     * Picks out the purchase for SKU, acknowledges it if needed, verifies its signature, and then
     * writes the resulting status. A null or empty list returns early and leaves the stored status
     * untouched.
     */
    private fun handlePurchases(purchases: List<Purchase>?) {
        Log.d(TAG, "handlePurchases")
        if (purchases.isNullOrEmpty()) return
        var newSubPurchase: Purchase? = null
        var oldSubPurchase: Purchase? = null
        for (purchase in purchases) {
            if (purchase.skus.contains(SKU)) {
                newSubPurchase = purchase
            } else if (purchase.skus.contains(SKU)) {
                oldSubPurchase = purchase
            }
        }
        // This is the fallback status written whenever the new purchase is missing, not in the
        // PURCHASED state, unverified, or could not be acknowledged.
        var isOldSubActive = false
        if (oldSubPurchase != null && oldSubPurchase.isAcknowledged) {
            val originalJson = oldSubPurchase.originalJson
            val signature = oldSubPurchase.signature
            isOldSubActive = verifyPurchase(originalJson, signature)
        }

        // Pending or unspecified purchase states go to the else branch and do not turn the
        // subscription on.
        if (newSubPurchase!=null && newSubPurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledging comes before verification here. Verification and the status update
            // then happen inside the async acknowledge callback, so the status changes only after
            // Play answers.
            if (!newSubPurchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(newSubPurchase.purchaseToken)
                        .build()
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                    if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Purchase was acknowledged")
                        val originalJson = newSubPurchase.originalJson
                        val signature = newSubPurchase.signature
                        val isPurchaseVerified = verifyPurchase(originalJson, signature)
                        if (!isPurchaseVerified) {
                            changeSubStatus(isOldSubActive)
                            Log.d(TAG, "Purchase is not verified")
                        } else {
                            changeSubStatus(true)
                            Log.d(TAG, "Purchase is verified")
                        }
                    } else {
                        Log.e(TAG, "Cannot acknowledge purchase")
                        changeSubStatus(isOldSubActive)
                    }
                }
            } else {
                // An already acknowledged purchase skips the network call and is verified right
                // away, using the same rules as the branch above.
                val originalJson = newSubPurchase.originalJson
                val signature = newSubPurchase.signature
                val isPurchaseVerified = verifyPurchase(originalJson, signature)
                if (!isPurchaseVerified) {
                    changeSubStatus(isOldSubActive)
                    Log.d(TAG, "Purchase is not verified")
                } else {
                    changeSubStatus(true)
                    Log.d(TAG, "Purchase is verified")
                }
            }
        } else {
            changeSubStatus(isOldSubActive)
        }
    }

    /**
     * Reads the previous flag before overwriting it so that ad settings are refreshed only on a
     * real change. For example, stored true with new false triggers updateAdmobPrefs, while true
     * with true does not.
     */
    private fun changeSubStatus(isSubActive: Boolean) {
        val isSubActiveAlreadyInSP = CustomizationHelper.getSubStatus(mContext)
        CustomizationHelper.setSubStatus(isSubActive, mContext)
        //Update admob settings after changing status
        if (isSubActiveAlreadyInSP != isSubActive) {
            AdmobHelper.getInstance(mContext)?.updateAdmobPrefs( mContext)
        }
    }

    /**
     * Turns every exception from key parsing or signature checking into a false result, so a
     * malformed key, JSON or signature counts as unverified.
     */
    private fun verifyPurchase(signedData: String, signature: String): Boolean {
        try {
            // The key is a Base64 string of an X.509-encoded RSA public key; signedData is the
            // purchase's original JSON and signature is its Base64 signature.
            return verify("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6ghzKRjmU0kxGUpo9CmIcJ8Qr/AB0q82JJ1BXkgZ3JQsV88I1YLkoAmp5v+UBsRJaB/e5zfRxeVe7TLuKnDJ4gmIWeVxi9ni38TII2ayfVTyLGmzcgeL4FyBLhherid2xQRRazGD5J4KZCnPi+f//9rECDOR3AO5KP+bWGTudbyzW660dVqv3NN4qng5KygveDAsTwhEIJ7N64xX9taBuXnwlX34uDVyiL/ymGaQmUoyrQKePKqH4g8ww/kN391f1Tcf5bHbrXR0yjpDGb4tKI6ZN5b/JXJryZMPcdkSfuP8DHE07ivcXuG9EFsec1zMDO9bp7659iCTeknoMZjV6wIDAQAB", signedData, signature)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Purchase verification failed: missing data")
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "Wrong algorithm")
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            Log.e(TAG, "Invalid key specification")
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            Log.e(TAG, "Invalid key specification")
            e.printStackTrace()
        } catch (e: SignatureException) {
            Log.e(TAG, "Signature exception")
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @Throws(
            IllegalArgumentException::class,
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class,
            SignatureException::class,
            InvalidKeyException::class
    )
    private fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty input throws before any crypto work starts; verifyPurchase catches this and
        // returns false.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            throw IllegalArgumentException("Purchase verification failed: missing data")
        }

        val publicKey = generatePublicKey(base64PublicKey)
        return verifySignature(publicKey, signedData, signature)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo bytes, which is why the string
        // is Base64-decoded first.
        val decodedKey: ByteArray = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
        return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))

    }

    @Throws(
            NoSuchAlgorithmException::class,
            InvalidKeyException::class,
            SignatureException::class,
            IllegalArgumentException::class
    )
    /**
     * The listed checked exceptions are rethrown for verifyPurchase to log. Any other exception is
     * printed here and the method returns false.
     */
    private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        try {
            val signatureBytes: ByteArray = Base64.decode(signature, Base64.DEFAULT)
            val signatureAlgorithm: Signature = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            // Kotlin's toByteArray() encodes as UTF-8, so the bytes checked are the UTF-8 form of
            // the purchase JSON.
            signatureAlgorithm.update(signedData.toByteArray())
            // A signature that does not match the data returns false without throwing.
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed")
                return false
            }
            return true
        } catch (e: IllegalArgumentException) {
            throw e
        } catch (e: NoSuchAlgorithmException) {
            throw e
        } catch (e: InvalidKeyException) {
            throw e
        } catch (e: SignatureException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Any OK response rewrites the stored status, so an empty purchase list marks the subscription
     * inactive. A non-OK response only logs, so the stored status stays as it was.
     */
    override fun onQueryPurchasesResponse(billingClient: BillingResult, purchases: MutableList<Purchase>) {
        var status = false
        if (billingClient.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isNotEmpty()) {
                // only the first purchase is checked
                for (purchase in purchases) {
                    // The purchase must be purchased, auto-renewing and acknowledged all at once.
                    // If any one of these fails, status stays false and the subscription is
                    // reported inactive.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAutoRenewing && purchase.isAcknowledged) {
                        //check google sign
                        val originalJson = purchase.originalJson
                        val signature = purchase.signature
                        status = verifyPurchase(originalJson, signature)
                    }
                    break
                }
            }
            changeSubStatus(status)
        } else {
            Log.e(TAG, "Cannot check purchases status")
        }
    }
}
