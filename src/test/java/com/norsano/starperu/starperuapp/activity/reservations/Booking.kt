package com.norsano.starperu.starperuapp.activity.reservations

import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.all
import com.norsano.starperu.starperuapp.startNext
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import org.robolectric.Robolectric
import java.time.LocalDate

/** The search screen, once the origins and the prefilled promo code have arrived. */
fun openSearch(): Res_SearchActivity {
    val search = Robolectric.buildActivity(Res_SearchActivity::class.java).setup().get()
    waitFor("the origins and the promo code to prefill") {
        search.origins?.size == 5 && search.findViewById<EditText>(R.id.PromoCodeTextField).text.isNotEmpty()
    }
    return search
}

fun Res_SearchActivity.choose(field: Int, name: String): List<String> = pick(findViewById(field), name)

/** Taps a field that opens a list and chooses the item of that name; the names listed. */
fun pick(field: View, name: String): List<String> {
    field.performClick()
    val list = (waitForDialog("the list") { it is AlertDialog } as AlertDialog).listView
    val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    val index = names.indexOf(name)
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    return names
}

/** Opens the departure calendar and picks one date, or a first and a last one. */
fun Res_SearchActivity.pickDates(first: LocalDate, last: LocalDate? = null) {
    findViewById<View>(R.id.idaTextView).performClick()
    waitFor("the calendar") { supportFragmentManager.findFragmentByTag("TAG_SLYCALENDAR") != null }
    val calendar = (supportFragmentManager.findFragmentByTag("TAG_SLYCALENDAR") as DialogFragment).dialog!!.window!!.decorView
    for (date in listOfNotNull(first, last)) {
        calendar.all<DatePicker>().single().updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        calendar.all<Button>().first().performClick()
    }
    waitFor("the calendar to close") { supportFragmentManager.findFragmentByTag("TAG_SLYCALENDAR") == null }
}

fun Res_SearchActivity.tap(button: Int, times: Int = 1) = repeat(times) { findViewById<View>(button).performClick() }

/** A whole search as a person types it; the outbound flight screen it opens. */
fun search(from: String, to: String, out: LocalDate, back: LocalDate? = null, adults: Int = 1, children: Int = 0,
           infants: Int = 0, promo: String = ""): ResSelectFlight {
    val search = openSearch()
    search.choose(R.id.originTextField, from)
    waitFor("the destinations") { search.destinationsInfo.isNotEmpty() }
    search.choose(R.id.destinationTextField, to)
    search.tap(if (back == null) R.id.r_oneway_button else R.id.r_round_button)
    search.pickDates(out, back)
    search.tap(R.id.adt_add, adults - 1)
    search.tap(R.id.cnn_add, children)
    search.tap(R.id.inf_add, infants)
    search.findViewById<EditText>(R.id.PromoCodeTextField).setText(promo)
    search.tap(R.id.buscar_btn)
    return startNext("the outbound flights")
}

/** The row of a flight in a fare list. */
fun RecyclerView.row(flight: String): View {
    waitFor("the row of $flight") {
        (0 until childCount).any { getChildAt(it).findViewById<TextView>(R.id.FlightNumberLabel).text == flight }
    }
    return (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.FlightNumberLabel).text == flight }
}

/** Taps a fare family's price (Promo is family 1, then Simple, Extra, Full) in a flight's row. */
fun RecyclerView.pickFare(flight: String, family: Int) {
    val ids = listOf(R.id.PromoPriceButton, R.id.SimplePriceLayout, R.id.ExtraPriceLayout, R.id.FullPriceLayout)
    row(flight).findViewById<View>(ids[family - 1]).performClick()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
