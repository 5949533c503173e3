package com.norsano.starperu.starperuapp.models

/**
 * ftForWeb maps these to "O" and "R" in the KIU requests.
 */
enum class TipoVueloKIU {
    OneWay,
    Roundtrip
}
