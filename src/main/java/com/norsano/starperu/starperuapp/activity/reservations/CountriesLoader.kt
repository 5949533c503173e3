package com.norsano.starperu.starperuapp.activity.reservations

import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.models.restCountries.RestCountry
import com.norsano.starperu.starperuapp.utilities.countryData
import org.json.JSONArray

/**
 * Fills activity.countries from restcountries.eu. run() only queues the request; the list is built
 * later in the response callback.
 */
class CountriesLoader(private val activity: Res_PassengerInfo): Runnable {
    override fun run() {
        // Instantiate the RequestQueue.

        val queue = Volley.newRequestQueue(activity)
        // The fields filter keeps the payload to the four values copied into countryData.
        val url = "https://restcountries.eu/rest/v2/all?fields=name;callingCodes;alpha2Code;numericCode"

        // Request a JSON array from the provided URL.
        val jsonArrayRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                // Log the raw response.
                Log.println(Log.INFO, "Rest Result", response.toString())
                val gson = Gson()
                val responseModel = gson.fromJson(response.toString(), Array<RestCountry>::class.java)
                val loadData = Thread(Runnable {
                    // An empty response keeps the current list. Otherwise a new list is built in
                    // name order, taking the first calling code only, and replaces the old one
                    // whole, so a reader never sees it part-built.
                    if(responseModel.isNotEmpty()){
                        var countries = emptyArray<countryData>()
                        for(country in responseModel.sortedBy { it.name }){
                            countries +=
                                countryData(
                                    country.numericCode.orEmpty(),
                                    country.name,
                                    country.alpha2Code,
                                    country.callingCodes.first()
                                )
                        }
                        activity.countries = countries
                    }
                })
                loadData.start()
            },
            Response.ErrorListener {
                // A failed request only prints its message, so the countries stay as they were.
                System.out.print(it.message)
            })


        queue.add(jsonArrayRequest)
        queue.start()

    }
}
