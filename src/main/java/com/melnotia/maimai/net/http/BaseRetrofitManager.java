/*
 * Builds one Retrofit service per subclass, using the shared OkHttp client, a Gson converter that
 * writes null fields, and RxJava 2 call adapters.
 */
package com.melnotia.maimai.net.http;

import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class BaseRetrofitManager<T> {

    private T mApiService;

    protected BaseRetrofitManager(String url) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttps.getBaseOkClient())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // The service interface is the type argument of the direct superclass, so a subclass must
        // be declared like X extends BaseRetrofitManager<SomeApi>; a subclass without a concrete
        // type argument there fails this cast.
        mApiService = (T) builder.build().create((Class) (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]));
    }

    public T getApiService() {
        return mApiService;
    }

}
