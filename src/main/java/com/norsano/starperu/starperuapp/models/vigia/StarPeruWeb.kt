/*
 * Holds the booking web address and account constants, and builds a promo-code lookup URL by
 * appending the code as the last path segment.
 */
package com.norsano.starperu.starperuapp.models.vigia

object StarPeruWeb {
    const val web_sales: String="https://www.airline.example/PasarelaWeb/Booking1"

    const val usuario: String = "app"
    const val password: String = "YOUR_PASSWORD"

    fun getPromoCodeUrl(code: String): String {
        return "https://airline.example/SevicesDiscount/ConsultData/$code"
    }
}
