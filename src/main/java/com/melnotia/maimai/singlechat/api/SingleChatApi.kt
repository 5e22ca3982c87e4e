/*
 * Wraps each one-to-one call endpoint as a POST whose body is a small map. Each request is
 * composed with RxSchedulers.ioToMain, so the request runs off the main thread and results come
 * back on it. Callers subscribe to the returned Observable and dispose of it themselves. The
 * Retrofit service is built on first use and shared by all calls.
 */
package com.melnotia.maimai.singlechat.api

import com.melnotia.maimai.AppConfig2
import com.melnotia.maimai.net.http.BaseRetrofitManager
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.singlechat.bean.ChatUserInfo
import com.melnotia.maimai.singlechat.bean.OrderDetails
import com.melnotia.maimai.utils.RxSchedulers
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The one-to-one call's server calls: the caller's request, its cancel, the host's answer, the
 * hang-up, the order's state (polled during a call) and the call missed while logged out.
 */
object SingleChatApi {
    /**
     * Every endpoint takes its parameters as a body map of Long values, not as query parameters.
     */
    interface Service {
        @POST("/singlechat/connect") fun connect(@Body body: Map<String, Long>): Observable<HttpResponse<OrderDetails>>
        @POST("/singlechat/cancel") fun cancel(@Body body: Map<String, Long>): Observable<HttpResponse<String>>
        @POST("/singlechat/accept") fun accept(@Body body: Map<String, Long>): Observable<HttpResponse<OrderDetails>>
        @POST("/singlechat/refuse") fun refuse(@Body body: Map<String, Long>): Observable<HttpResponse<OrderDetails>>
        @POST("/singlechat/close") fun close(@Body body: Map<String, Long>): Observable<HttpResponse<OrderDetails>>
        @POST("/singlechat/order") fun order(@Body body: Map<String, Long>): Observable<HttpResponse<OrderDetails>>
        @POST("/singlechat/chatoff") fun chatOff(@Body body: Map<String, Long>): Observable<HttpResponse<ChatUserInfo>>
    }

    /**
     * Binds the Service interface to the app's base URL through the shared Retrofit manager.
     */
    private class Client : BaseRetrofitManager<Service>(AppConfig2.ServerConfig.BASE_URL)

    /**
     * Created on the first call to any method here and reused after that.
     */
    private val api by lazy { Client().apiService }

    /**
     * connect alone is keyed by the other user's uid. Every other call but chatOff takes an order
     * id.
     */
    fun connect(uid: Long) = api.connect(mapOf("uid" to uid)).compose(RxSchedulers.ioToMain())
    fun cancel(orderId: Long) = api.cancel(mapOf("orderId" to orderId)).compose(RxSchedulers.ioToMain())
    fun accept(orderId: Long) = api.accept(mapOf("orderId" to orderId)).compose(RxSchedulers.ioToMain())
    fun refuse(orderId: Long) = api.refuse(mapOf("orderId" to orderId)).compose(RxSchedulers.ioToMain())
    fun close(orderId: Long) = api.close(mapOf("orderId" to orderId)).compose(RxSchedulers.ioToMain())
    fun order(orderId: Long) = api.order(mapOf("orderId" to orderId)).compose(RxSchedulers.ioToMain())
    /**
     * Sends an empty map, so the request carries no id at all.
     */
    fun chatOff() = api.chatOff(emptyMap()).compose(RxSchedulers.ioToMain())
}
