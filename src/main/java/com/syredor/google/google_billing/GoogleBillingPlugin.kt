/*
 * Connects a Flutter method channel named "google_billing" to a BillingManager that wraps Google
 * Play Billing. Dart calls arrive in onMethodCall and go on to the manager. "connect" has to come
 * first because it builds the manager through initGooglePay; until then, calls made through
 * billingManager?. do nothing. "connect" and "list" answer later, posted to the main looper
 * through handler. "query", "buy" and "consume" answer at once with an empty string, and their
 * real outcomes come back later as "onPurchasesUpdated" or "onConsumeFinished" calls on the same
 * channel, sent from the listener built in initGooglePay.
 */
package com.syredor.google.google_billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.Purchase
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Acts as the Flutter engine plugin, the activity-aware component and the channel handler all at
 * once, so one instance holds the channel, the activity and the billing manager.
 */
class GoogleBillingPlugin :
    FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Set when the engine attaches and cleared when it detaches; it receives Dart calls and also
     * pushes billing callbacks back to Dart.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * Stays null until the first "connect", is rebuilt on every "connect", and is set back to null
     * by "destroy".
     */
    private var billingManager: BillingManager? = null
    /**
     * Read only when BillingManager is built, so a manager built before an activity attaches gets
     * null and keeps it.
     */
    private var mActivity: Activity? = null
    /**
     * Replies and channel invocations from billing callbacks are posted here so they run on the
     * main thread, which Flutter requires for platform channel traffic.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The activity is passed as null here; the real Activity arrives afterwards through
        // onAttachedToActivity.
        setupMethodChannel(null, flutterPluginBinding.binaryMessenger, flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        teardownMethodChannel()
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        mActivity = activityPluginBinding.activity
    }

    /**
     * Left empty, so mActivity still points at the old activity until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        onAttachedToActivity(activityPluginBinding)
    }

    override fun onDetachedFromActivity() {
        // A BillingManager built earlier keeps the Activity it was given when it was constructed.
        mActivity = null
    }

    private fun setupMethodChannel(activity: Activity?, messenger: BinaryMessenger, context: Context) {
        // Overwrites mActivity with the argument, which is null when called from
        // onAttachedToEngine.
        mActivity=activity
        // The channel name has to match the one the Dart side opens.
        methodChannel = MethodChannel(messenger, "google_billing")
        methodChannel!!.setMethodCallHandler(this)
    }

    private fun teardownMethodChannel() {
        // The handler is removed before the reference is dropped, so no further Dart calls reach
        // this instance.
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "connect" -> try {
                // initGooglePay destroys any earlier manager, so each "connect" starts a new
                // connection and a new listener.
                initGooglePay()
                // The connection callback's code and message are packed into a JSON string. For
                // example, code 0 with message "OK" gives {"code":0,"message":"OK"}, which is then
                // posted to the main thread.
                billingManager?.startServiceConnection { code, message ->
                    try {
                        val map =JSONObject()
                        map.put("code",code)
                        map.put("message",message)
                        handler.post {
                            finishWithSuccess(result, map.toString(), "_connectConcurrent")
                        }
                    } catch (e: Throwable) {
                        // If building the JSON throws, Dart gets an error reply instead of the
                        // JSON.
                        finishWithError(result)
                        e.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            "query" -> try {
                // Only acknowledges the request; the purchases arrive later through
                // onQueryPurchasesUpdated as an "onPurchasesUpdated" call.
                billingManager?.queryPurchases()
                finishWithSuccess(result, "", "_queryConcurrent")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            "buy" -> try {
                // Keys missing from the argument map come out as null and are passed on unchanged.
                val map: Map<String?, String?> = call.arguments()
                val sku = map["sku"]
                val uid = map["uid"]
                val skuType = map["skuType"]
                val subGroup = map["subGroup"]
                val changeSubProductId = map["oldSubProductId"]
                Log.d("Billing", "Billing --> buy " + sku)
                // The outcome of the purchase is not returned here; it comes back through the
                // listener's onPurchasesUpdated.
                billingManager?.launchBillingFlow(
                    sku,
                    skuType,
                    subGroup,
                    uid,
                    changeSubProductId
                )
                // Sends the buy parameters back to Dart as a "writePayLog" call, so the Dart side
                // can record them.
                writePayLog("sku:" + sku + ",uid:" + uid + ",oldSubProductId:" + changeSubProductId)
                finishWithSuccess(result, "", "_buyConcurrent")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            "list" -> try {
                // The "list" and "skuType" arguments are required; if either is absent, the !!
                // operators below throw, and the outer catch handles it.
                val args: Map<String, Any> = call.arguments()
                val list = args["list"] as ArrayList<String?>?
                val skuType = args["skuType"] as String?
                billingManager?.querySkuDetailsAsync(
                    skuType!!, list!!
                ) { billingResult, productDetailsList ->
                    val rList = ArrayList<Map<String, String>>() //存放skuDetail对象的list

                    // Each ProductDetails is flattened into a map of strings keyed by names the
                    // Dart side reads.
                    for (skuDetail in productDetailsList) {
                        val map: MutableMap<String, String> = mutableMapOf()
                        map["sku"] = skuDetail.productId
                        map["name"] = skuDetail.name
                        map["description"] = skuDetail.description
                        map["productType"] = skuDetail.productType
                        // Only "inapp" and "subs" add price fields; any other product type keeps
                        // just the four base fields.
                        when (skuDetail.productType) {
                            "inapp" -> {
                                //价格
                                val oneTimePurchaseOfferDetails = skuDetail.oneTimePurchaseOfferDetails
                                // A one-time product has a single price, so originalPrice and
                                // originalPriceAmountMicros repeat the current price.
                                if(oneTimePurchaseOfferDetails!=null){
                                    map["priceCurrencyCode"] =oneTimePurchaseOfferDetails.priceCurrencyCode
                                    map["price"] = oneTimePurchaseOfferDetails.formattedPrice
                                    map["priceAmountMicros"] = oneTimePurchaseOfferDetails.priceAmountMicros.toString()
                                    map["originalPrice"] = oneTimePurchaseOfferDetails.formattedPrice
                                    map["originalPriceAmountMicros"] = oneTimePurchaseOfferDetails.priceAmountMicros.toString()
                                }
                            }
                            "subs" -> {
                                //实际价格
                                val subscriptionOfferDetails2 = skuDetail.subscriptionOfferDetails
                                // Only the first subscription offer is read; any others are
                                // ignored.
                                if (subscriptionOfferDetails2 != null&&subscriptionOfferDetails2.isNotEmpty()) {
                                    var realPriceAmountMicros = ""
                                    var realPrice = ""
                                    //只取第一个订阅优惠的阶段定价
                                    val subscriptionPricingPhases = subscriptionOfferDetails2[0]
                                    val pricingPhaseList = subscriptionPricingPhases.pricingPhases.pricingPhaseList
                                    // Phase 0 fills the introductory fields and a provisional
                                    // price, and phase 1 (if there is one) overwrites the price
                                    // and then stops. With phases "$0.99"/990000 then
                                    // "$4.99"/4990000, the result is introductoryPrice "$0.99" and
                                    // price "$4.99"/"4990000". With a single phase, both hold the
                                    // same value.
                                    for (i in pricingPhaseList.indices) {
                                        val pricingPhase2 = pricingPhaseList[i]
                                        // Set on every phase the loop visits, so the currency of
                                        // the last phase read is the one kept.
                                        map["priceCurrencyCode"] =pricingPhase2.priceCurrencyCode
                                        if (i == 0) {
                                            realPrice = pricingPhase2.formattedPrice
                                            realPriceAmountMicros = pricingPhase2.priceAmountMicros.toString()
                                            map["price"] = realPrice
                                            map["priceAmountMicros"] = realPriceAmountMicros
                                            map["introductoryPrice"] = pricingPhase2.formattedPrice
                                            map["introductoryPriceAmountMicros"] = pricingPhase2.priceAmountMicros.toString()
                                            map["introductoryPeriod"] = pricingPhase2.billingPeriod
                                        }
                                        if (i > 0){
                                            //第二个阶段的价格作为实际价格
                                            realPrice = pricingPhase2.formattedPrice
                                            realPriceAmountMicros = pricingPhase2.priceAmountMicros.toString()
                                            map["price"] = realPrice
                                            map["priceAmountMicros"] = realPriceAmountMicros
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        rList.add(map)
                    }
                    // The code is the billing response code; unlike "connect", this reply is a map
                    // rather than a JSON string.
                    val map1 = mapOf("code" to billingResult.responseCode,"list" to rList)

                    try {
                        // The details callback is posted to the main thread before it replies to
                        // Dart.
                        handler.post {
                            finishWithSuccess(result, map1, "_listConcurrent")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            "consume" -> try {
                // The purchase data and type are passed to consumeAsync; the result of consuming
                // arrives later through onConsumeFinished.
                val map: Map<String?, String?> = call.arguments()
                billingManager?.consumeAsync(map["data"], map["skuType"])
                finishWithSuccess(result, "", "_consumeConcurrent")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            "decrypt" -> {
                // Sends back the string argument unchanged.
                val data = call.arguments as String
                result.success(data)
            }
            "aesEncrypt" -> {
                // Like "decrypt", sends back the string argument unchanged.
                val data = call.arguments as String
                try {
                    result.success(data)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            "destroy" -> try {
                // After this, billing calls do nothing until "connect" builds a new manager.
                billingManager?.destroy()
                billingManager = null
                finishWithSuccess(result, "", "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Called only from "buy"; a null message is sent as an empty string.
     */
    private fun writePayLog(msg: String?) {
        try {
            methodChannel?.invokeMethod("writePayLog", msg ?: "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun initGooglePay() {
        // The earlier manager is destroyed before it is replaced, so two managers never exist at
        // once.
        billingManager?.destroy()
        // Each listener callback turns BillingManager events into invocations on the Dart channel.
        billingManager = BillingManager(
            mActivity,
            object : BillingManager.BillingUpdatesListener {
                override fun onConsumeFinished(token: String?, result: Int) {
                    try {
                        Log.d(
                            "Billing",
                            "Billing --> onConsumeFinished token:" + token
                        )
                        // Posted to the main thread before the channel is called.
                        handler.post {
                            try {
                                methodChannel?.invokeMethod("onConsumeFinished", token)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onQueryPurchasesUpdated(
                    responseCode: Int,
                    purchases: List<Purchase>?
                ) {
                    try {
                        Log.d(
                            "Billing",
                            "Billing --> onQueryPurchasesUpdated code:" + responseCode
                        )
                        val list: MutableList<Map<String, Any?>> =
                            ArrayList()
                        if (purchases != null) {
                            for (purchase in purchases) {
                                var sku = ""
                                // Only the first product ID of the purchase is sent; a purchase
                                // with no IDs sends "".
                                if (purchase.skus.size > 0) {
                                    sku = purchase.skus[0]
                                }
                                // Each Purchase becomes a map, and "sources" is always "google".
                                list.add(
                                    mapOf(
                                        "orderId" to purchase.orderId,
                                        "purchaseState" to purchase.purchaseState,
                                        "sku" to sku,
                                        "originalJson" to purchase.originalJson,
                                        "signature" to purchase.signature,
                                        "token" to purchase.purchaseToken,
                                        "purchaseTime" to purchase.purchaseTime,
                                        "sources" to "google"
                                    )

                                )
                            }
                        }


                        // Query results use the same Dart method name as live purchase updates,
                        // with an empty message, so the Dart side tells them apart only by
                        // content.
                        val map1 =mapOf(
                            "code" to responseCode, "message" to "", "list" to list
                        )
                        handler.post {
                            try {
                                methodChannel?.invokeMethod(
                                    "onPurchasesUpdated", map1
                                )
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    } catch (ignored: Throwable) {
                    }
                }

                // Unlike the other two callbacks, this one calls invokeMethod directly instead of
                // posting through handler.
                override fun onPurchasesUpdated(
                    responseCode: Int,
                    message: String?,
                    purchases: List<Purchase>?
                ) {
                    try {
                        Log.d(
                            "Billing",
                            "Billing --> onPurchasesUpdated code:" + responseCode
                        )
                        val list: MutableList<Map<String, Any?>> =
                            ArrayList()
                        if (purchases != null) {
                            for (purchase in purchases) {
                                var sku = ""
                                if (purchase.skus.size > 0) {
                                    sku = purchase.skus[0]
                                }

                                list.add(
                                    mapOf(
                                        "orderId" to purchase.orderId,
                                        "purchaseState" to purchase.purchaseState,
                                        "sku" to sku,
                                        "originalJson" to purchase.originalJson,
                                        "signature" to purchase.signature,
                                        "token" to purchase.purchaseToken,
                                        "purchaseTime" to purchase.purchaseTime,
                                        "sources" to "google"
                                    )

                                )
                            }
                        }


                        val map1 =mapOf(
                            "code" to responseCode, "message" to message, "list" to list
                        )
                        try {
                            methodChannel?.invokeMethod(
                                "onPurchasesUpdated", map1
                            )
                        } catch (e: Throwable) {
                        }
                    } catch (ignored: Throwable) {
                    }
                }
            })
    }

    /**
     * The key argument is not read. If success throws, for example because a reply was already
     * sent, it falls back to finishWithError.
     */
    private fun finishWithSuccess(result: MethodChannel.Result, data: Any?, key: String) {
        try {
            result.success(data)
        } catch (e: Throwable) {
            e.printStackTrace()
            finishWithError(result)
        }
    }

    private fun finishWithError(result: MethodChannel.Result) {
        try {
            // Sends an empty error code with the fixed message "finishWithError" and no details.
            result.error("", "finishWithError", null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



}
