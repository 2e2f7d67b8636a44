/*
 * Declares three GET endpoints and builds one Retrofit client that parses JSON with Gson against
 * BASE_URL. It also turns a Call into LiveData that gets the parsed body when the asynchronous
 * request answers.
 */
package com.brivarix.ratan.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brivarix.ratan.model.GameModel
import com.brivarix.ratan.model.SliderModel
import com.brivarix.ratan.model.WalletModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {
    @GET("wallet")
    fun getWallet(@Query("phone") phone: String): Call<WalletModel>

    @GET("slider")
    fun getSlider(): Call<SliderModel>

    @GET("games")
    fun getGames(): Call<GameModel>
}

object ApiClient {
    /**
     * Endpoint paths resolve against this URL, and StubServer listens on its port.
     */
    const val BASE_URL = "http://localhost:8089/"

    val api: ApiInterface = Retrofit.Builder().baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
}

/** Posts the answer, which Retrofit gives off the main thread. */
fun <T> Call<T>.toLiveData(): LiveData<T> {
    val data = MutableLiveData<T>()
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A response with no body, as Retrofit gives for non-2xx statuses, posts nothing, so
            // observers are never called.
            response.body()?.let { data.postValue(it) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {}
    })
    return data
}
