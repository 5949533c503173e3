/*
 * Retrofit endpoint declarations; each returns an unexecuted Call that the caller must execute or
 * enqueue.
 */
package com.norsano.starperu.starperuapp.activity.interfaces

import com.norsano.starperu.starperuapp.models.vigia.VisaPinHash

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthService {

    /**
     * Takes no request body or parameters.
     */
    @POST("/api.certificate/v1/query/MERCHANT_ID")
    fun getPinHash(): Call<VisaPinHash>

    @GET("/api.security/v1/security")
    fun getNiubizToken(): Call<String>

}
