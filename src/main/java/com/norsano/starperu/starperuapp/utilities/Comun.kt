/*
 * Parses yyyy-MM-dd strings to compare them or to reformat them as Spanish text. Each method
 * builds its own SimpleDateFormat and turns any parse failure into false or an empty string.
 */
package com.norsano.starperu.starperuapp.utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Comun {
    fun entreDosFechas(fechaSel: String, fecha1: String, fecha2: String): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            var d1: Date = dateFormat.parse(fechaSel)!!
            var d2: Date = dateFormat.parse(fecha1)!!
            var d3: Date = dateFormat.parse(fecha2)!!
            // Rejecting only -1 and 1 makes both bounds inclusive, so a date equal to either end
            // counts as inside.
            return d1.compareTo(d2) != -1 && d1.compareTo(d3) != 1

        } catch (e: Exception) {
            return false
        }
    }
    fun compararFechas(fecha1: String, fecha2: String): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            var d1: Date = dateFormat.parse(fecha1)!!
            var d2: Date = dateFormat.parse(fecha2)!!
            // True when fecha1 falls on or before fecha2.
            return d1.compareTo(d2) != 1

        } catch (e: Exception) {
            return false
        }
    }

    fun convertirFechaTexto(fechaString: String): String {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = dateFormat.parse(fechaString)
            // Produces weekday, day and month name in Spanish, and capitalize raises only the
            // weekday's first letter.
            val sdf = SimpleDateFormat("EEEE dd, MMMM", Locale("es"))
            val sdfOut = sdf.format(date!!)
            sdfOut.capitalize()
        }catch (ex: Exception){
            ex.printStackTrace()
            ""
        }
    }
}
