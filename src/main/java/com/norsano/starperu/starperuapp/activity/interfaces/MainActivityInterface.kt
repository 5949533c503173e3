/*
 * Callback contract through which the implementer receives a clicked banner's URL.
 */
package com.norsano.starperu.starperuapp.activity.interfaces

interface MainActivityInterface {

    fun clickBanner(url: String)

}
