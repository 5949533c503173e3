/*
 * Gathers the addresses the app calls: absolute URLs, relative API paths, and functions that build
 * query strings for flights, fare rules and quotes. The relative paths have no leading slash, so
 * they join onto a base that ends in "/", such as vigia_prd. The flight builders put each argument
 * into the query exactly as given, so callers must pass values already in the form the server
 * expects. Of these builders, only recuperarCuenta encodes its input.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import java.net.URLEncoder

object VigiaCloud {
    const val vigia_prd: String = "https://vigia.airline.example/"

    //region Token y Host
    const val forcedCode = "https://www.airline.example/get-cyber-apk"
    const val urlTokenPRD = "https://apiprod.vnforapps.com"
    const val urlPinHash = "https://jobs.vnforapps.com"
    const val host: String = "jobs.vnforapps.com"
    // The token account's user and password are settings: R.string.token_user and token_password.
    //endregion

    //region APIS
    const val app_source: String = "App Android"

    /**
     * These are relative paths, so a base URL has to be put in front of each one before it is
     * called.
     */
    const val vigia_settings: String = "api/SPApp/GetParams"
    /**
     * The fields filter limits each country to the four keys that RestCountry reads.
     */
    const val restCountries: String = "https://restcountries.eu/rest/v2/all?fields=name;callingCodes;alpha2Code;numericCode"
    const val registerUser: String = "api/SPApp/RegisterNewUser"
    const val validateUser: String = "api/SPApp/ValidateLogin"
    const val logOutUser: String = "api/SPApp/LogOut"
    const val updateUserSource: String = "api/SPApp/UpdateSource"
    const val pullData: String = "api/SPApp/PullData"
    const val validateToken: String = "api/SPApp/ValidateToken"
    const val resendPassword: String = "api/SPApp/ForgotPassword"
    const val getOrigins: String = "api/SPApp/GetOrigins"

    /**
     * Each payment action has both a Dev path and a Prd path, and the caller chooses which one to
     * use.
     */
    const val safetyPayCashDev: String = "api/SP/DevCreateCashPayment"
    const val safetyPayCashPrd: String = "api/SP/CreateCashPayment"
    const val safetyPayOnlineDev: String = "api/SP/DevCreateOnlinePayment"
    const val safetyPayOnlinePrd: String = "api/SP/CreateOnlinePayment"
    const val visanetSetUp: String = "api/VI/V2/SetUp"
    const val visanetSuccess: String = "api/VI/V2/Success"
    const val urlCondicTransp: String = "https://airline.example/es/contrato-de-transporte"
    const val urlCondicVenta: String = "https://airline.example/es/condiciones-de-venta"

    /**
     * Ends in "oId=", so the caller appends the origin id, for example giving
     * "api/SPApp/GetDestinations?oId=5".
     */
    const val getDestinationsForOrigins: String = "api/SPApp/GetDestinations?oId="

    /**
     * The email goes into the query string URL-encoded, so a "+" or "&" in it reaches the server.
     */
    fun recuperarCuenta(email: String): String {
        return "https://appauth.airline.example/recuperar-cuenta?email=" + URLEncoder.encode(email, "UTF-8")
    }

    const val bannersAPI: String = "https://appauth.airline.example/api/obtener-popup-app"

    fun getTermsCondFam(familia: Int):String{
        return "https://www.airline.example/get-tyc-apk/$familia"

    }
    //endregion

    //region Vuelos
    const val createReservation: String = "api/Kiu/CreateReservation"

    /**
     * Builds a relative path with the keys in a fixed order. For example, o="LIM", d="CUZ", ft=1,
     * adt=2, cnn=0 and inf=0 give
     * "api/Kiu/GetAvailableFlightsPerDay?o=LIM&d=CUZ&dtdf1=…&dtdf2=…&ft=1&adt=2&cnn=0&inf=0".
     */
    fun getAvailableFlights(
        o: String,
        d: String,
        dtdf1: String,
        dtdf2: String,
        ft: Int,
        adt: Int,
        cnn: Int,
        inf: Int
    ): String {
        // api_kiu is declared further down, but as a const it is inlined, so the order of
        // declaration does not matter here.
        return api_kiu + "?o=$o&d=$d&dtdf1=$dtdf1&dtdf2=$dtdf2&ft=$ft&adt=$adt&cnn=$cnn&inf=$inf"
    }

    /**
     * Follows the same pattern as getAvailableFlights but uses the rate-rules path, takes a single
     * date dtdf1 and adds rname, rid and al to the query.
     */
    fun getRateConditions(
        o: String,
        d: String,
        dtdf1: String,
        rname: String,
        rid: Int,
        al: String
    ): String {
        return api_kiu_fecha + "?o=$o&d=$d&dtdf1=$dtdf1&rname=$rname&rid=$rid&al=$al"
    }

    /**
     * The KIU paths are private, so callers reach them only through the builder functions.
     */
    private const val api_kiu: String = "api/Kiu/GetAvailableFlightsPerDay"

    private const val api_kiu_fecha: String = "api/Kiu/GetRateRules"

    private const val api_kiu_quote: String = "api/Kiu/V2/GetQuote"

    /**
     * Takes the times, numbers and classes of a first and a second flight. ft is written into the
     * query through its toString(), so the query gets whatever string TipoVueloKIU produces.
     */
    fun getQuote(
        o: String,
        d: String,
        firstFlightDepartureDT: String,
        firstFlightArrivalDT: String,
        firstFlightNumber: String,
        secondFlightDepartureDT: String,
        secondFlightArrivalDT: String,
        secondFlightNumber: String,
        firstFlightClass: String,
        secondFlightClass: String,
        ft: TipoVueloKIU,
        adt: Int,
        cnn: Int,
        inf: Int
    ): String {
        return api_kiu_quote + "?o=$o&d=$d&firstFlightDepartureDT=$firstFlightDepartureDT&firstFlightArrivalDT=$firstFlightArrivalDT&firstFlightNumber=$firstFlightNumber&secondFlightDepartureDT=$secondFlightDepartureDT&secondFlightArrivalDT=$secondFlightArrivalDT&secondFlightNumber=$secondFlightNumber&firstFlightClass=$firstFlightClass&secondFlightClass=$secondFlightClass&ft=$ft&adt=$adt&cnn=$cnn&inf=$inf"
    }
    //endregion

}
