/*
 * Plain holder of four strings; only ID is fixed after construction.
 */
package com.norsano.starperu.starperuapp.utilities

/**
 * Not a data class, so instances compare equal only by reference.
 */
class countryData (val ID: String,
                   var nombre_pais: String,
                   var codigo_pais: String,
                   var ddi: String)
