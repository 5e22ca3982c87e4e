/*
 * Bridges a Flutter method channel named "juhua_billing" to an HWBillingManager. Dart calls are
 * dispatched in onMethodCall, which hands work to the manager together with the current activity.
 * Purchase, consume and error outcomes come back later through the manager's callback, which
 * pushes them to Dart with invokeMethod, while activity results are forwarded to the manager. The
 * manager exists only after a "connect" call and before "destroy". Every other call made while it
 * is absent is skipped by the safe call, yet still answered with success.
 */
package com.syredor.juhua.juhua_billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syredor.juhua.juhua_billing.juhua.HWBillingManager
import com.syredor.juhua.juhua_billing.juhua.LoadCallback
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.PurchaseResultInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONObject

/**
 * Registered with both the engine and the activity, so the channel can exist before any activity
 * is known.
 */
class JuhuaBillingPlugin :
    FlutterPlugin, MethodChannel.MethodCallHandler,PluginRegistry.ActivityResultListener, ActivityAware {
    // 华为
    private var huaweiManager: HWBillingManager? = null
    /**
     * Carries both the replies and the events pushed from the manager callback; once it is null
     * after teardown, those events are dropped.
     */
    private var huaweiMethodChannel: MethodChannel? = null
    /**
     * Null before an activity attaches and after it detaches, and passed to the manager as it
     * stands.
     */
    private var mActivity: Activity?=null
    private var activityPluginBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        setupMethodChannel(
            null,
            flutterPluginBinding.binaryMessenger,
            flutterPluginBinding.applicationContext
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity must be stored here, because setupMethodChannel has already reset it to
        // null.
        mActivity= binding.activity
        attachToActivity(binding);
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Removes the listener first, so the add inside onAttachedToActivity cannot register this
        // plugin twice on the binding.
        binding.removeActivityResultListener(this)
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
      mActivity=null
        disposeActivity();
    }

    private fun attachToActivity(binding: ActivityPluginBinding?) {
        activityPluginBinding = binding;
        // 注册回调
        activityPluginBinding?.addActivityResultListener(this)
    }

    private fun disposeActivity() {
        activityPluginBinding?.removeActivityResultListener(this)
        activityPluginBinding = null
    }

    private fun setupMethodChannel(activity: Activity?,messenger: BinaryMessenger,context: Context?) {
        // Called from onAttachedToEngine with null, so mActivity stays null until
        // onAttachedToActivity runs.
        this.mActivity=activity
        huaweiMethodChannel = MethodChannel(messenger, "juhua_billing")
        huaweiMethodChannel!!.setMethodCallHandler(this)
    }

    private fun teardownMethodChannel() {
        huaweiMethodChannel?.setMethodCallHandler(null)
        huaweiMethodChannel = null
    }

    private fun initHuaweiPay(){
        // Destroys any earlier manager before replacing it, so a repeated "connect" does not leave
        // the old instance running.
        huaweiManager?.destroy();
        huaweiManager = HWBillingManager();
        huaweiManager?.setCallback{ identify: Int?, data: Any? ->
            var resultMap: MutableMap<String, Any?>
            // Codes 1001, 1002 and 1004 have dedicated events; any other code is sent to Dart as
            // an error through onPurchasesUpdated.
            when(identify){
                // purchases delivered
                1001 ->{
                    try {
                        // A null list still yields an event with an empty "list" rather than no
                        // event.
                        val itemList = data as List<PurchaseResultInfo?>?

                        val dataList = mutableListOf<Map<String, Any?>>()
                        itemList?.forEach {
                            // A null inAppPurchaseData becomes "", on which JSONObject throws; the
                            // catch below then drops the whole batch, so no event is sent.
                            val json =JSONObject( it?.inAppPurchaseData.orEmpty())
                            // opt returns null for absent keys, so missing fields reach Dart as
                            // null, and "sku" and "token" are renamed from productId and
                            // purchaseToken.
                            val map: MutableMap<String, Any?> = mutableMapOf(
                                "orderId" to json.opt("orderId"),
                                "purchaseState" to json.opt("purchaseState"),
                                "sku" to json.opt("productId"),
                                "originalJson" to it?.inAppPurchaseData,
                                "signature" to it?.inAppDataSignature,
                                "token" to json.opt("purchaseToken"),
                                "purchaseTime" to json.opt("purchaseTime"),
                                "sources" to "huawei",
                            )
                            dataList.add(map)
                        }

                        resultMap = mutableMapOf()
                        resultMap["code"]=0
                        resultMap["message"]= ""
                        resultMap["list"] = dataList
                        huaweiMethodChannel?.invokeMethod("onPurchasesUpdated",resultMap)
                    }catch (e:Throwable){

                    }
                }
                // consume finished
                1002 ->{
                    try {
                    // Only the purchaseToken parsed from consumePurchaseData is sent to Dart, not
                    // the whole result.
                    val result =  data as ConsumeOwnedPurchaseResult?
                    val json= JSONObject(result?.consumePurchaseData.orEmpty())
                        huaweiMethodChannel?.invokeMethod("onConsumeFinished",json.opt("purchaseToken"))
                    }catch (e:Throwable){

                    }
                }
                // already consumed
                1004 ->{
                    try {
                        // Data that is not a String throws here and is swallowed, so no event is
                        // sent.
                        val purchaseToken =  data as String
                        huaweiMethodChannel?.invokeMethod("onAlreadyConsumed",purchaseToken)
                    }catch (e:Throwable){

                    }
                }
                else ->{
                    resultMap = mutableMapOf()
                    resultMap["code"]=identify
                    // For example, code 7 with null data is sent as {code: 7, message: ""}.
                    resultMap["message"]= data ?: ""
                    try {
                        huaweiMethodChannel?.invokeMethod("onPurchasesUpdated",resultMap)
                    }catch (e:Throwable){
                    }
                }
            }
        }
    }

    /**
     * The "buy", "query" and "consume" calls are answered with "" at once; their outcomes arrive
     * later as channel events, not in this reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        when (call.method) {
            "aesEncrypt" ->{
               val str: String =  call.arguments as String
                result.success(str)
            }
            "buy" -> {
                // The cast is unchecked, so absent keys simply come through as null.
                val arguments: Map<String, String> = call.arguments as Map<String, String>
                val skuId = arguments["sku"]
                val uid = arguments["uid"]
                val skuType = arguments["skuType"]
                huaweiManager?.gotoPay(this.mActivity,skuId,uid,skuType)
                result.success("")
            }
            "list" -> {
                val arguments: Map<String, Any> = call.arguments as Map<String, Any>
                // A missing or mistyped "list" or "skuType" throws out of onMethodCall before the
                // manager is called.
                val skuIds = arguments["list"] as ArrayList<String>
                val skuTypes = arguments["skuType"] as String
                // The reply is deferred until the manager calls onSuccess or onError.
                huaweiManager?.loadProduct(this.mActivity,skuIds,skuTypes, object : LoadCallback {
                    override fun onSuccess(details: List<ProductInfo>?) {
                        var map: MutableMap<String, Any?>
                        val dataList = mutableListOf<Map<String, Any?>>()
                        details?.forEach {
                            map = mutableMapOf(
                                "sku" to it.productId,
                                "priceCurrencyCode" to it.currency,
                                "price" to it.price,
                                "priceAmountMicros" to it.microsPrice,
                                "originalPrice" to it.originalLocalPrice,
                                "originalPriceAmountMicros" to it.originalMicroPrice
                            )
                            dataList.add(map)
                        }
                        // The map variable is reused for the envelope, with code 0 marking
                        // success.
                        map = mutableMapOf()
                        map["code"] = 0
                        map["list"] = dataList
                        try {
                            // An exception thrown while replying is printed, so it does not reach
                            // the manager that invoked this callback.
                            result.success(map)
                        }catch (e:Throwable){
                            e.printStackTrace()
                        }

                    }

                    override fun onError(error: String?) {
                        // Unlike the success reply, this map has no "code" key, only "message".
                        val map = mutableMapOf<String, Any?>()
                        map["message"] = error
                        try {
                            result.success(map)
                        }catch (e:Throwable){
                            e.printStackTrace()
                        }

                    }
                })
            }
            "query" -> {
                huaweiManager?.queryPurchases(this.mActivity)
                result.success("")
            }
            "connect" -> {
                initHuaweiPay()
                // The reply is a JSON string, {"code":0}, rather than the map that other calls
                // return.
                var jsObject = JSONObject()
                jsObject.put("code", 0)
                result.success(jsObject.toString())
            }
            "consume" ->{
                val arguments: Map<String, String> = call.arguments as Map<String, String>
                val originalJson = arguments["originalJson"]
                val token= arguments["token"]
                huaweiManager?.consumeOwnedPurchase(this.mActivity,originalJson,token)
                result.success("")
            }
            "decrypt" ->{
                val str: String =  call.arguments as String
                result.success(str)
            }
            "destroy" -> {
                huaweiManager?.destroy()
                // After this, manager calls are no-ops until the next "connect".
                huaweiManager = null
                result.success("")
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further Dart calls from reaching this plugin.
        teardownMethodChannel();
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        huaweiManager?.onActivityResult(this.mActivity,requestCode, resultCode, data);
        // Returning false lets other listeners see the same activity result as well.
        return false
    }

}
