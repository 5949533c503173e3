/*
 * Unit tests pin Comun's date helpers on ISO yyyy-MM-dd strings. The range check includes both
 * ends, and the comparison is true unless the first date is later. The text form writes the
 * Spanish weekday capitalised. Unreadable input gives false or an empty string rather than
 * throwing.
 */
package com.norsano.starperu.starperuapp.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ComunTest {

    private val comun = Comun()

    @Test
    fun entreDosFechasIncludesBothEndsAndRefusesTheRest() {
        assertTrue(comun.entreDosFechas("2030-01-01", "2030-01-01", "2030-01-31"))
        assertTrue(comun.entreDosFechas("2030-01-31", "2030-01-01", "2030-01-31"))
        assertFalse(comun.entreDosFechas("2029-12-31", "2030-01-01", "2030-01-31"))
        assertFalse(comun.entreDosFechas("2030-02-01", "2030-01-01", "2030-01-31"))
        assertFalse("unreadable dates", comun.entreDosFechas("", "2030-01-01", "2030-01-31"))
    }

    @Test
    fun compararFechasIsTrueUnlessTheFirstDateIsLater() {
        assertTrue(comun.compararFechas("2030-01-01", "2030-01-02"))
        assertTrue(comun.compararFechas("2030-01-02", "2030-01-02"))
        assertFalse(comun.compararFechas("2030-01-03", "2030-01-02"))
        assertFalse(comun.compararFechas("mañana", "2030-01-02"))
    }

    @Test
    fun convertirFechaTextoWritesTheSpanishDayCapitalised() {
        // 15 January 2030 is a Tuesday, hence Martes.
        assertEquals("Martes 15, enero", comun.convertirFechaTexto("2030-01-15"))
        assertEquals("", comun.convertirFechaTexto("15/01/2030"))
    }
}
