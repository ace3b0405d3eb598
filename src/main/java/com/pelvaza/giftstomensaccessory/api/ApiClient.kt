package com.pelvaza.giftstomensaccessory.api

import android.content.Context
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.remote.NetworkResponseAdapterFactory
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shop server's client. Its address comes from the base_url and image_url settings; every
 * request carries the stored token.
 */
object ApiClient {

    object ImageURL {
        /** Prefix of the image paths that the server sends; set from image_url by getClient. */
        var BASE_URL = ""
    }

    private lateinit var appContext: Context
    private var service: ApiInterface? = null

    fun getClient(context: Context): ApiInterface {
        appContext = context.applicationContext
        ImageURL.BASE_URL = appContext.getString(R.string.image_url)
        return service ?: Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.base_url))
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = SharePreference.getStringPref(appContext, SharePreference.token).orEmpty()
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .build()
            .create(ApiInterface::class.java)
            .also { service = it }
    }
}
