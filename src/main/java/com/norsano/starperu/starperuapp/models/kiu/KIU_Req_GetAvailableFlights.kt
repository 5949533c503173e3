package com.norsano.starperu.starperuapp.models.kiu

import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import java.io.Serializable
import java.util.Date

class KIU_Req_GetAvailableFlights: Serializable {
    var o = ""                      //*    Código de aeropuerto de Origen (3 caracteres)
    var d = ""                      //*    Código de aeropuerto de Destino (3 caracteres)
    var dtdf1 = ""                  //*    Fecha de Salida  ###     'yyyy-MM-dd'  (10 caracteres)
    var dtdf2 = ""                  //? Fecha de retorno     (para iteneriarios Roundtrip)  *  ###  'yyyy-MM-dd'  (10 caracteres)
    var ft : TipoVueloKIU = TipoVueloKIU.Roundtrip  //*    Tipo de Vuelo (un solo tramo, ida y vuelta, etc)
    var adt = 1                     //*    Cantidad de adultos
    var cnn = 0                     //*    Cantidad de niños
    var inf = 0                     //*    Cantidad de infantes
    val maxPassengerCount = 9        //?   Cantidad máxima de pasajeros por reserva (default 9)
    /**
     * Both dates default to the moment the request is built.
     */
    var dtdf1_date = Date()
    var dtdf2_date = Date()

    /**
     * Computed on every read, e.g. 2 adults, 1 child and 1 infant give 4.
     */
    val paxCount: Int
        get() {
            return adt + cnn + inf
        }

    /**
     * The getter always derives the code from ft.
     */
    val ftForWeb: String
        get() {
            when (ft) {
                TipoVueloKIU.OneWay -> { return "O" }
                TipoVueloKIU.Roundtrip -> { return "R" }
            }
        }
}
