/*
 * Three passenger types, matching the adult, child and infant request counts.
 */
package com.norsano.starperu.starperuapp.models

enum class TipoPasajeroAPP {
    ADT,
    CNN,
    INF
}
