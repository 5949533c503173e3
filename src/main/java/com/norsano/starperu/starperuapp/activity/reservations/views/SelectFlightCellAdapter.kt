/*
 * Shows a list of flights in a RecyclerView, one row per flight with its times, stops, duration,
 * flight number and fare prices, and reports the fare a user taps to a SelectFlightsInterface
 * delegate. The adapter holds the flight list, the origin and destination texts, the promo-class
 * text clases and the discount percentage monto, and passes them to ViewHolder.bindItems for each
 * position. bindItems fills the labels, works out a cheapest fare and one price area per fare
 * family 1 to 4, and installs click listeners that call setSelectedFlightData with the chosen
 * fare's class, ids, prices and family. When a row is bound, the flight and rate ids stored in the
 * delegate's getQuotesReq decide which area shows the highlight color. sinTarifa resets an area
 * whose family the flight lacks, because holders are reused across rows.
 */
package com.norsano.starperu.starperuapp.activity.reservations.views

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.interfaces.SelectFlightsInterface
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.VuelosIda

/**
 * Adaptador de vuelos
 */
class SelectFlightCellAdapter(val flightsList: List<VuelosIda>,
                              val o: String,
                              val d: String,
                              val selectFlightsDelegate: SelectFlightsInterface,
                              val clases: String,
                              val monto: String)
    : RecyclerView.Adapter<SelectFlightCellAdapter.ViewHolder>() {

    /**
     * Looks up every view of the row once, when the row is inflated, and refills them on each
     * bind; identificador, location and selectFlightsDelegate are written by onBindViewHolder and
     * read by the click handlers.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Id of the bound flight, sent to setSelectedFlightData on every tap.
         */
        var identificador = 0
        /**
         * Adapter position of the bound row, also sent to setSelectedFlightData.
         */
        var location = 0
        /**
         * Replaced on every bind; the click handlers and highlight checks assert it is non-null
         * with !!.
         */
        var selectFlightsDelegate: SelectFlightsInterface? = null
        var flightCode = ""

        /**
         * Each of these properties is declared non-null, so the inflated layout must contain all
         * of these ids or construction throws.
         */
        val originLabel: TextView = itemView.findViewById(R.id.OriginLabel)
        val destinationLabel: TextView = itemView.findViewById(R.id.DestinationLabel)
        val departureLabel: TextView = itemView.findViewById(R.id.DepartureLabel)
        val arrivalLabel: TextView = itemView.findViewById(R.id.ArrivalLabel)
        val stopsLabel: TextView = itemView.findViewById(R.id.StopsLabel)
        val durationLabel: TextView = itemView.findViewById(R.id.DurationLabel)
        val flightNumberLabel: TextView = itemView.findViewById(R.id.FlightNumberLabel)

        val cheapestPriceButton: Button = itemView.findViewById(R.id.CheapestPriceButton)
        val promoPriceButton:       Button = itemView.findViewById((R.id.PromoPriceButton))
        val simplePriceButton:  TextView = itemView.findViewById(R.id.SimplePriceButton)
        val extraPriceButton:   TextView = itemView.findViewById(R.id.ExtraPriceButton)
        val fullPriceButton:  TextView = itemView.findViewById(R.id.FullPriceButton)

        val simplePriceButtonDscto   :   TextView = itemView.findViewById(R.id.SimplePriceButtonDscto)
        val extraPriceButtonDscto    :   TextView = itemView.findViewById(R.id.ExtraPriceButtonDscto)
        val fullPriceButtonDscto     :   TextView = itemView.findViewById(R.id.FullPriceButtonDscto)

        /**
         * Families 2 to 4 are tapped and highlighted through these layouts, while family 1 uses
         * promoPriceButton itself.
         */
        val simplePriceLayout: LinearLayout = itemView.findViewById(R.id.SimplePriceLayout)
        val extraPriceLayout: LinearLayout = itemView.findViewById(R.id.ExtraPriceLayout)
        val fullPriceLayout: LinearLayout = itemView.findViewById(R.id.FullPriceLayout)

        /**
         * Fills one row from a flight. The cheapest button takes the lowest fare, preferring promo
         * classes when a discount applies. Families 1 to 4 each get their own price area, set up
         * if the flight has a fare of that family and reset otherwise. clases is the promo-class
         * text and monto the discount percentage.
         */
        fun bindItems(flight: VuelosIda, origin: String, destination: String, clases: String, monto: String) {

            this.originLabel.text = origin
            this.destinationLabel.text = destination
            this.departureLabel.text = flight.hora_Salida
            this.arrivalLabel.text = flight.hora_Llegada

            // For example, 0 stops shows "Directo", 1 shows "1 escala" and 3 shows "3 escalas".
            if (flight.cantidadEscalas == 0) {
                this.stopsLabel.text = "Directo"
            } else {
                this.stopsLabel.text = flight.cantidadEscalas.toString()
                if (flight.cantidadEscalas == 1) {
                    this.stopsLabel.text = this.stopsLabel.text.toString()+" escala"
                } else {
                    this.stopsLabel.text = this.stopsLabel.text.toString()+" escalas"
                }
            }

            var discount = 0.0
            var hasDiscount = false

            // monto es un porcentaje de descuento
            if (clases != ""){
                discount = (monto.toDouble() / 100)
                hasDiscount = true
            } else {
                hasDiscount = false
            }

            this.durationLabel.text = flight.duracionVuelo
            this.flightNumberLabel.text = flight.codigoVuelo

            // Tarifa más barata, priorizando las clases en promoción
            var cheapest = flight.tarifas.sortedBy { it.precio }.first()
            // sortedBy orders ascending, so first() is the lowest fare; it throws if tarifas is
            // empty.
            var cheapestPrice = cheapest.precio

            // With a discount, the cheapest promo fare replaces the overall cheapest even if it
            // costs more, e.g. fares 150 (no promo) and 200 (promo, 10%) make the button show
            // $180.00.
            if (hasDiscount) {
                // A fare is promo when clases contains origin+destination+"-"+class, e.g.
                // "LIMCUZ-Y" for origin "LIM", destination "CUZ" and class "Y".
                val promos = flight.tarifas.filter { clases.contains(origin + destination + "-" + it.claseKIU) }.sortedBy { it.precio }
                if (promos.isNotEmpty()) {
                    cheapest = promos[0]
                    cheapestPrice = cheapest.precio - (cheapest.precio*discount)
                }
            } else {
                cheapestPrice = cheapest.precio
            }

            // Formats with two decimals after a "$" sign, so 180.0 shows "$180.00".
            cheapestPriceButton.text = "$"+"%.2f".format(cheapestPrice)

            // At tap time the handler picks the fare again from the same flight and clases, so it
            // selects the fare whose price the button shows.
            cheapestPriceButton.setOnClickListener {

                var t = flight.tarifas.sortedBy { it.precio }.first()
                var hayPromo = false

                if (hasDiscount) {
                    val promos = flight.tarifas.filter { clases.contains(origin + destination + "-" + it.claseKIU) }.sortedBy { it.precio }
                    if (promos.isNotEmpty()) {
                        t = promos[0]
                        hayPromo = true
                        cheapestPrice = t.precio - (t.precio*discount)
                    }
                } else {
                    t = flight.tarifas.sortedBy { it.precio }.first()
                }

                // The first price argument is the possibly discounted amount and the second is the
                // undiscounted fare, both of the fare t whose class is sent. hayPromo says whether
                // that fare matched a promo class.
                this.selectFlightsDelegate!!.setSelectedFlightData(t.claseKIU, flight.codigoVuelo, flight.fechaHora_Salida, flight.fechaHora_Llegada, cheapestPrice, t.precio, hayPromo, identificador, t.nombreTarifa, t.identificadorTarifa, location, t.ordenFamilia)

                val claseKIU = t.claseKIU
                // The class of t is compared with the first fare of families 1, 2, 3 and 4, in
                // that order; only the first match gets the highlight color, and if none matches
                // no color changes.
                if (claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 1 }?.claseKIU) {
                    promoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                } else if (claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 2 }?.claseKIU) {
                    simplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                } else if (claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 3 }?.claseKIU) {
                    extraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                } else if (claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 4 }?.claseKIU) {
                    fullPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                }

            }

            if (flight.tarifas.any { tarifas -> tarifas.ordenFamilia == 1 }) {

                promoPriceButton.isEnabled = true

                // If several fares have family 1, only the first is shown and sent.
                val promo = flight.tarifas.first { it.ordenFamilia == 1 }
                promoPriceButton.text = "$"+"%.2f".format(promo.precio)

                promoPriceButton.setOnClickListener {

                    val t = flight.tarifas.first { it.ordenFamilia == 1 }

                    // This reads _firstFlightId as it stands before setSelectedFlightData below is
                    // called for this tap.
                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        promoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        promoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }

                    // Unlike families 2 to 4, the family 1 price is sent undiscounted in both
                    // price arguments with hayPromo false, whatever clases holds.
                    this.selectFlightsDelegate!!.setSelectedFlightData(t.claseKIU, flight.codigoVuelo, flight.fechaHora_Salida, flight.fechaHora_Llegada, t.precio, t.precio, false, identificador, t.nombreTarifa, t.identificadorTarifa, location, 1)
                }

                // Restores the highlight on bind: it appears only when both the stored flight id
                // and the stored rate id match this flight's family 1 fare. With no stored flight
                // id, the background is left as it was.
                if (selectFlightsDelegate?.getQuotesReq?._firstFlightId != null) {

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        if(this.selectFlightsDelegate!!.getQuotesReq._firstFlightRateId == flight.tarifas.first { it.ordenFamilia == 1 }.identificadorTarifa){
                            promoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else{
                            promoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        promoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }
            } else {
                // The button acts as both the area and the price text here, and there is no struck
                // label to hide.
                sinTarifa(promoPriceButton, promoPriceButton, null)
            }

            // Family 2: shows the discounted price with the original struck through when its class
            // is a promo class, and otherwise only the plain price.
            if (flight.tarifas.any { tarifas -> tarifas.ordenFamilia == 2 }) {

                simplePriceLayout.isEnabled = true

                val simple = flight.tarifas.first { it.ordenFamilia == 2 }

                var hayPromo: Boolean

                if (hasDiscount) {
                    // For example, with clases "LIMCUZ-B", route LIM to CUZ and class "B",
                    // hayPromo is true.
                    hayPromo = (clases.contains(origin + destination + "-" + simple.claseKIU))
                    if(hayPromo){
                        // With precio 200 and a 10% discount this shows "$180.00" above a struck
                        // "$200.00".
                        simplePriceButton.text      = "$"+"%.2f".format(simple.precio - (simple.precio*discount))
                        simplePriceButtonDscto.text = "$"+"%.2f".format(simple.precio)
                        // The flag is OR-ed in so other paint flags are kept; on a reused row it
                        // stays set but the label is hidden by GONE when there is no promo.
                        simplePriceButtonDscto.paintFlags = simplePriceButtonDscto.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        simplePriceButtonDscto.visibility = View.VISIBLE
                    } else {
                        simplePriceButton.text = "$"+"%.2f".format(simple.precio)
                        simplePriceButtonDscto.visibility = View.GONE
                    }
                } else {
                    hayPromo = false
                    simplePriceButton.text = "$"+"%.2f".format(simple.precio)
                    simplePriceButtonDscto.visibility = View.GONE
                }

                // Works out the same price that is displayed, once at bind time; the click
                // listener captures it, with precioDscto as the undiscounted fare.
                val precio = if (hasDiscount){
                    if(hayPromo){
                        (simple.precio - (simple.precio*discount))
                    } else{
                        simple.precio
                    }
                } else {
                    simple.precio
                }

                val precioDscto = simple.precio

                simplePriceLayout.setOnClickListener {

                    val t = flight.tarifas.first { it.ordenFamilia == 2 }

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        simplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        simplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }

                    // Sends the displayed price, the undiscounted price, the promo flag and family
                    // 2.
                    this.selectFlightsDelegate!!.setSelectedFlightData(t.claseKIU, flight.codigoVuelo, flight.fechaHora_Salida, flight.fechaHora_Llegada, precio, precioDscto, hayPromo, identificador, t.nombreTarifa, t.identificadorTarifa, location, 2)
                }

                // Restores the highlight on bind in the same way as for family 1, using the family
                // 2 fare's rate id.
                if (selectFlightsDelegate?.getQuotesReq?._firstFlightId != null) {

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        if(this.selectFlightsDelegate!!.getQuotesReq._firstFlightRateId == flight.tarifas.first { it.ordenFamilia == 2 }.identificadorTarifa){
                            simplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else{
                            simplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        simplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }
            } else {
                sinTarifa(simplePriceLayout, simplePriceButton, simplePriceButtonDscto)
            }

            // Family 3 follows the same scheme as family 2, using the extra price views.
            if (flight.tarifas.any { tarifas -> tarifas.ordenFamilia == 3 }) {

                extraPriceLayout.isEnabled = true

                val extra = flight.tarifas.first { it.ordenFamilia == 3 }

                var hayPromo: Boolean

                if (hasDiscount) {
                    hayPromo = (clases.contains(origin + destination + "-" + extra.claseKIU))
                    if(hayPromo){
                        extraPriceButton.text      = "$"+"%.2f".format(extra.precio - (extra.precio*discount))
                        extraPriceButtonDscto.text = "$"+"%.2f".format(extra.precio)
                        extraPriceButtonDscto.paintFlags = extraPriceButtonDscto.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        extraPriceButtonDscto.visibility = View.VISIBLE
                    } else {
                        extraPriceButton.text = "$"+"%.2f".format(extra.precio)
                        extraPriceButtonDscto.visibility = View.GONE
                    }
                } else {
                    hayPromo = false
                    extraPriceButton.text = "$"+"%.2f".format(extra.precio)
                    extraPriceButtonDscto.visibility = View.GONE
                }

                val precio = if (hasDiscount){
                    if(hayPromo){
                        (extra.precio - (extra.precio*discount))
                    } else{
                        extra.precio
                    }
                } else {
                    extra.precio
                }

                val precioDscto = extra.precio

                extraPriceLayout.setOnClickListener {

                    val t = flight.tarifas.first { it.ordenFamilia == 3 }

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        extraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        extraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }

                    // Sends family 3 with its displayed and undiscounted prices.
                    this.selectFlightsDelegate!!.setSelectedFlightData(t.claseKIU, flight.codigoVuelo, flight.fechaHora_Salida, flight.fechaHora_Llegada, precio, precioDscto, hayPromo, identificador, t.nombreTarifa, t.identificadorTarifa, location, 3)

                }

                if (selectFlightsDelegate?.getQuotesReq?._firstFlightId != null) {

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        if(this.selectFlightsDelegate!!.getQuotesReq._firstFlightRateId == flight.tarifas.first { it.ordenFamilia == 3 }.identificadorTarifa){
                            extraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else{
                            extraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        extraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }
            } else {
                sinTarifa(extraPriceLayout, extraPriceButton, extraPriceButtonDscto)
            }

            // Family 4 follows the same scheme as family 2, using the full price views.
            if (flight.tarifas.any { tarifas -> tarifas.ordenFamilia == 4 }) {

                fullPriceLayout.isEnabled = true

                val full = flight.tarifas.first { it.ordenFamilia == 4 }

                var hayPromo: Boolean

                if (hasDiscount) {
                    hayPromo = (clases.contains(origin + destination + "-" + full.claseKIU))
                    if(hayPromo){
                        fullPriceButton.text         = "$"+"%.2f".format(full.precio - (full.precio*discount))
                        fullPriceButtonDscto.text    = "$"+"%.2f".format(full.precio)
                        fullPriceButtonDscto.paintFlags = fullPriceButtonDscto.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        fullPriceButtonDscto.visibility = View.VISIBLE
                    } else {
                        fullPriceButton.text = "$"+"%.2f".format(full.precio)
                        fullPriceButtonDscto.visibility = View.GONE
                    }
                } else {
                    hayPromo = false
                    fullPriceButton.text = "$"+"%.2f".format(full.precio)
                    fullPriceButtonDscto.visibility = View.GONE
                }

                val precio = if (hasDiscount){
                    if(hayPromo){
                        (full.precio - (full.precio*discount))
                    } else{
                        full.precio
                    }
                } else {
                    full.precio
                }

                val precioDscto = full.precio

                fullPriceLayout.setOnClickListener {

                    val t = flight.tarifas.first { it.ordenFamilia == 4 }

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        fullPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        fullPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }

                    // Sends family 4 with its displayed and undiscounted prices.
                    this.selectFlightsDelegate!!.setSelectedFlightData(t.claseKIU, flight.codigoVuelo, flight.fechaHora_Salida, flight.fechaHora_Llegada, precio, precioDscto, hayPromo, identificador, t.nombreTarifa, t.identificadorTarifa, location, 4)

                }

                if (selectFlightsDelegate?.getQuotesReq?._firstFlightId != null) {

                    if (this.selectFlightsDelegate!!.getQuotesReq._firstFlightId == flight.identificador) {
                        if(this.selectFlightsDelegate!!.getQuotesReq._firstFlightRateId == flight.tarifas.first { it.ordenFamilia == 4 }.identificadorTarifa) {
                            fullPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else{
                            fullPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        fullPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }
            } else {
                sinTarifa(fullPriceLayout, fullPriceButton, fullPriceButtonDscto)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view to parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.selectflighttableviewcell_layout, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The delegate is set before bindItems, so its highlight checks run on a fresh holder too.
        // identificador and location are assigned after it; click handlers read them when tapped,
        // so they see the new values.
        holder.selectFlightsDelegate = this.selectFlightsDelegate
        holder.bindItems(flightsList[position], o, d, clases, monto)
        holder.identificador = (flightsList[position].identificador)
        holder.flightCode = (flightsList[position].codigoVuelo)
        holder.location = position
    }

    /**
     * One row per flight in flightsList.
     */
    override fun getItemCount(): Int {return flightsList.size}
}

/**
 * A row holder is reused for other flights, so a fare family the new flight lacks is put back to
 * the layout's look: disabled, "-", no struck price, unselected and with nothing to tap.
 */
internal fun sinTarifa(area: View, precio: TextView, precioDscto: TextView?) {
    area.isEnabled = false
    // Removes the handler left from a previous flight, so a tap cannot report a fare this flight
    // lacks.
    area.setOnClickListener(null)
    area.setBackgroundColor(Color.parseColor("#BEBEBE"))
    precio.text = "-"
    // For the promo button precioDscto is null, and the safe call then skips hiding.
    precioDscto?.visibility = View.GONE
}
