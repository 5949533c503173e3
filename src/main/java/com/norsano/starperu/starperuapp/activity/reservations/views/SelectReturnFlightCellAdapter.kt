/*
 * Fills a RecyclerView with return flights, one row per VuelosRetorno, showing times, stops,
 * duration, flight code and up to five price slots: an overall cheapest price plus one slot for
 * each fare family with ordenFamilia 1 to 4. When clases is non-empty, monto is read as a
 * percentage and taken off any fare whose key o + d + "-" + claseKIU occurs in clases; the cut is
 * shown only when hayPromoIda is true. Tapping a slot passes the chosen fare and its prices to the
 * SelectFlightsInterface delegate through setSelectedFlightData. At bind time each family slot
 * reads the delegate's getQuotesReq to colour the slot that matches the current second flight and
 * rate. The adapter hands the delegate to each holder before calling bindItems, so those checks
 * can see it.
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
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.VuelosRetorno

/**
 * Every row shares the same o, d, clases, monto and hayPromoIda values; only the VuelosRetorno
 * item differs from row to row.
 */
class SelectReturnFlightCellAdapter (val flightsList: List<VuelosRetorno>, val o : String, val d: String,
                                     val selectFlightsDelegate: SelectFlightsInterface,
                                     val clases : String, val monto : String, val hayPromoIda : Boolean) : RecyclerView.Adapter<SelectReturnFlightCellAdapter.ViewHolder>() {

    // Inflate the layout, plugging the cell for each row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false to inflate lets RecyclerView attach the row itself, while parent still
        // supplies the layout params.
        val flightsTableViewCell = LayoutInflater.from(parent.context).inflate(R.layout.selectflighttableviewcell_layout, parent, false)
        return ViewHolder(flightsTableViewCell)
    }

    // Bind data to the view cell.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The delegate is set before bindItems, so its selection-highlight checks run on a fresh
        // holder too. The click listeners read the other fields only when clicked, so they see the
        // values assigned here.
        holder.selectFlightsDelegate = selectFlightsDelegate
        holder.bindItems(flightsList[position], o, d, clases, monto, hayPromoIda)

        // These fields are set after bindItems, so bind-time code must not rely on them; only the
        // click listeners read them.
        holder.identificador = flightsList[position].identificador
        holder.flightCode = flightsList[position].codigoVuelo
        // The adapter position at bind time is passed to the delegate as location on every click.
        holder.location = position

    }

    // Get the array size.
    override fun getItemCount() = flightsList.size

    // --------------------------------------
    // The view holder, pattern used for better performance.
    // --------------------------------------
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder and reused each time the holder is bound to
         * another flight.
         */
        val OriginLabel = itemView.findViewById<TextView>(R.id.OriginLabel)
        val DestinationLabel = itemView.findViewById<TextView>(R.id.DestinationLabel)
        val DepartureLabel = itemView.findViewById<TextView>(R.id.DepartureLabel)
        val ArrivalLabel = itemView.findViewById<TextView>(R.id.ArrivalLabel)
        val StopsLabel  = itemView.findViewById<TextView>(R.id.StopsLabel)
        val DurationLabel = itemView.findViewById<TextView>(R.id.DurationLabel)
        val FlightNumberLabel = itemView.findViewById<TextView>(R.id.FlightNumberLabel)
        val CheapestPriceButton = itemView.findViewById<Button>(R.id.CheapestPriceButton)
        val PromoPriceButton = itemView.findViewById<Button>(R.id.PromoPriceButton)
        val SimplePriceButton = itemView.findViewById<TextView>(R.id.SimplePriceButton)
        val ExtraPriceButton = itemView.findViewById<TextView>(R.id.ExtraPriceButton)
        val FullPriceButton = itemView.findViewById<TextView>(R.id.FullPriceButton)

        /**
         * These views show the undiscounted price, struck through, next to a discounted price;
         * families 2 to 4 have one each.
         */
        val SimplePriceButtonDscto = itemView.findViewById<TextView>(R.id.SimplePriceButtonDscto)
        val ExtraPriceButtonDscto = itemView.findViewById<TextView>(R.id.ExtraPriceButtonDscto)
        val FullPriceButtonDscto = itemView.findViewById<TextView>(R.id.FullPriceButtonDscto)

        /**
         * For families 2 and 3 the layout, not the price view, carries the click listener and the
         * selection background.
         */
        val SimplePriceLayout = itemView.findViewById<LinearLayout>(R.id.SimplePriceLayout)
        val ExtraPriceLayout = itemView.findViewById<LinearLayout>(R.id.ExtraPriceLayout)
        val FullPriceLayout = itemView.findViewById<LinearLayout>(R.id.FullPriceLayout)


        /**
         * This stays 0 until the adapter first assigns it after bindItems.
         */
        var identificador = 0
        var location = 0

        /**
         * The listeners dereference this with !!, so a click throws if the adapter has not set it.
         */
        var selectFlightsDelegate: SelectFlightsInterface? = null
        var flightCode = ""


        /**
         * Writes the flight's text fields, then sets up the cheapest slot and each family slot in
         * turn. Each price and flag a listener uses is captured when the row is bound, not when it
         * is clicked.
         */
        fun bindItems(flight: VuelosRetorno, o: String, d: String, clases : String, monto : String, hayPromoIda : Boolean ) {

            OriginLabel.text = o
            DestinationLabel.text = d
            DepartureLabel.text = flight.hora_Salida
            ArrivalLabel.text = flight.hora_Llegada
            // The stops text is built in two steps. For example, 0 gives "Directo", 1 gives "1
            // escala" and 3 gives "3 escalas".
            if (flight.cantidadEscalas == 0) {
                StopsLabel.text = "Directo"
            } else {
                StopsLabel.text = flight.cantidadEscalas.toString()
                if (flight.cantidadEscalas == 1) {
                    StopsLabel.text = "${StopsLabel.text} escala"
                } else {
                    StopsLabel.text = "${StopsLabel.text} escalas"
                }
            }
            DurationLabel.text = flight.duracionVuelo
            FlightNumberLabel.text = flight.codigoVuelo


            // Discount mode is on exactly when clases is non-empty; everything below branches on
            // it.
            var descuentoStyle = false

            var porcentajeDescuento : Double = 0.0

            if (clases != "")
                descuentoStyle = true

            if (descuentoStyle)
                porcentajeDescuento = monto.toDouble() / 100

            var precioConDescuento : Double



                // This stays false unless an eligible fare exists and hayPromoIda is true, and it
                // is passed to the delegate as the promo flag.
                var hayPromo = false

                // first() throws when tarifas is empty, so every flight must carry at least one
                // fare. sortedBy is stable, so equal prices keep their list order.
                var tarifaCheapest = flight.tarifas.sortedBy {
                    it.precio
                }.first()

                precioConDescuento = tarifaCheapest.precio

                if (descuentoStyle)
                {


                    // A fare is eligible when its key is a substring of clases. For example, o
                    // "A", d "B" and claseKIU "Q" give "AB-Q", which also matches inside a longer
                    // entry that contains it.
                    val listaOrdenada = flight.tarifas.filter { clases.contains(o + d + "-" + it.claseKIU) }.sortedBy {
                        it.precio
                    }

                    // An empty list means no fare on this route and class is discounted, so the
                    // overall cheapest fare stands.
                    if (listaOrdenada.isNotEmpty()){

                        // Without hayPromoIda no discount applies, so the overall cheapest fare
                        // stays at its own price, as the click below picks it.
                        if (hayPromoIda) {
                            // Here the cheapest eligible fare replaces the overall cheapest, even
                            // when a cheaper fare is not eligible, so tarifaCheapest.precio later
                            // passes its price.
                            tarifaCheapest = listaOrdenada[0]
                            // For example, precio 200.0 with monto "15" gives 200.0 - 30.0 =
                            // 170.0, shown as "$170.00". String.format uses the default locale, so
                            // the decimal separator can differ.
                            precioConDescuento = tarifaCheapest.precio - (tarifaCheapest.precio * porcentajeDescuento)
                            hayPromo = true
                            CheapestPriceButton.text = "\$" + String.format("%.2f", precioConDescuento)
                        } else {
                            hayPromo = false
                            CheapestPriceButton.text = "\$" + String.format("%.2f", tarifaCheapest.precio)
                        }
                    } else {
                        // With no eligible fare, the overall cheapest fare keeps its undiscounted
                        // price, shown and passed on click.
                        CheapestPriceButton.text = "\$" + String.format("%.2f", tarifaCheapest.precio)
                    }



                }
                else
                {
                    precioConDescuento = tarifaCheapest.precio
                    CheapestPriceButton.text = "\$" + String.format("%.2f", tarifaCheapest.precio)
                }


                // The fare is chosen again at click time. It falls back to the overall cheapest
                // unless an eligible fare exists and hayPromoIda is set, as at bind time. The prices
                // passed are the ones captured at bind time.
                CheapestPriceButton.setOnClickListener {

                    // The cheapest fare is sorted again here, so a click picks up the fare list as
                    // it is at that moment.
                    var tarifaCheapestSelect = flight.tarifas.sortedBy {
                        it.precio
                    }.first()
                    if (descuentoStyle){
                        val listaOrdenada = flight.tarifas.filter { clases.contains(o + d + "-" + it.claseKIU) }.sortedBy {
                            it.precio
                        }
                        if (listaOrdenada.isNotEmpty() && hayPromoIda)
                            tarifaCheapestSelect = listaOrdenada.first()
                    }

                    // The prices come from bind time: the outer precioConDescuento (the family
                    // blocks below declare their own) and tarifaCheapest.precio as the
                    // undiscounted price. The ordenFamilia passed is the one of the chosen fare.
                    selectFlightsDelegate!!.setSelectedFlightData(tarifaCheapestSelect.claseKIU, flight.codigoVuelo,
                            flight.fechaHora_Salida, flight.fechaHora_Llegada,
                            precioConDescuento , tarifaCheapest.precio,hayPromo, identificador, tarifaCheapestSelect.nombreTarifa,
                            tarifaCheapestSelect.identificadorTarifa, location,tarifaCheapestSelect.ordenFamilia);

                    // The slot to colour is found by comparing claseKIU with the first fare of
                    // each family, checked in order 1 to 4, so the first family sharing the class
                    // wins. If none matches, nothing is coloured. Other slots are not reset here.
                    if (tarifaCheapestSelect.claseKIU == flight.tarifas.firstOrNull{ it.ordenFamilia == 1}?.claseKIU) {
                        PromoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else if (tarifaCheapestSelect.claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 2}?.claseKIU) {
                        SimplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else if (tarifaCheapestSelect.claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 3}?.claseKIU) {
                        ExtraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else if (tarifaCheapestSelect.claseKIU == flight.tarifas.firstOrNull { it.ordenFamilia == 4}?.claseKIU) {
                        FullPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    }


                }


            // Family 1 never gets the discount; its slot always shows the fare's own price.
            if (flight.tarifas.any { it.ordenFamilia == 1 }) {
                var tarifa = flight.tarifas.first { it.ordenFamilia == 1 }


                PromoPriceButton.isEnabled = true

                // The family's first fare by list order is shown, even if the family holds more
                // than one fare.
                PromoPriceButton.text = "\$" + String.format("%.2f", tarifa.precio)



                // first() here throws if the family-1 fare has gone from the list since binding.
                PromoPriceButton.setOnClickListener {
                    var tarifaSel = flight.tarifas.first { it.ordenFamilia == 1 }
                    // The colour is chosen from the delegate's second-flight id as it stands
                    // before the setSelectedFlightData call below runs.
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        PromoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        PromoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                    // Both price arguments are the same undiscounted price, the promo flag is
                    // false and the family is fixed at 1.
                    selectFlightsDelegate!!.setSelectedFlightData(tarifaSel.claseKIU, flight.codigoVuelo,
                            flight.fechaHora_Salida, flight.fechaHora_Llegada,
                            tarifaSel.precio,
                            tarifaSel.precio, false,
                            identificador, tarifaSel.nombreTarifa,
                            tarifaSel.identificadorTarifa, location,1)
                }

                // Safe calls guard against a null delegate or id. When either is null, the
                // background is left as it is.
                if (selectFlightsDelegate?.getQuotesReq?._secondFlightId != null) {
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        // A slot gets the selection colour only when both the flight id and the
                        // rate id match; every other case gets the other colour.
                        if (selectFlightsDelegate!!.getQuotesReq._secondFlightRateId == flight.tarifas.first{ it.ordenFamilia == 1}.identificadorTarifa) {
                            PromoPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else {
                            PromoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        PromoPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }

            } else {
                // The same view is passed as the first and second argument, and null as the third,
                // since the promo slot has no struck-through view.
                sinTarifa(PromoPriceButton, PromoPriceButton, null)
            }


            // The layout is re-enabled because a recycled holder may have gone through the no-fare
            // path for another flight.
            if (flight.tarifas.any { it.ordenFamilia == 2 }) {
                SimplePriceLayout.isEnabled = true
                var tarifa = flight.tarifas.first { it.ordenFamilia == 2 }

                var hayPromo : Boolean = false
                var precioConDescuento : Double = tarifa.precio
                var precioSinDescuento : Double = tarifa.precio;

                if (descuentoStyle)
                {

                    // The discounted price is computed for every family-2 fare but used only when
                    // the fare is eligible.
                    val precioConDescuentoV = tarifa.precio - (tarifa.precio * porcentajeDescuento)

                    // Eligibility is checked per fare, using the same substring key as the
                    // cheapest slot.
                    if (clases.contains(o + d + "-" + tarifa.claseKIU)) {
                        precioConDescuento = precioConDescuentoV
                        precioSinDescuento = tarifa.precio
                        if (hayPromoIda) {
                            hayPromo = true
                            SimplePriceButton.text = "\$" + String.format("%.2f", precioConDescuento)
                            SimplePriceButtonDscto.text = "\$" + String.format("%.2f", precioSinDescuento)
                            SimplePriceButtonDscto.paintFlags = FullPriceButtonDscto.paintFlags or  Paint.STRIKE_THRU_TEXT_FLAG
                            SimplePriceButtonDscto.visibility = View.VISIBLE
                        } else {
                            // precioConDescuento still holds the discounted value set above, and
                            // the click passes it with hayPromo false while the undiscounted price
                            // is shown.
                            hayPromo = false
                            SimplePriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                            SimplePriceButtonDscto.visibility = View.GONE
                        }
                    } else {
                        // An ineligible fare keeps equal prices, so the click passes the same
                        // value twice.
                        SimplePriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                        SimplePriceButtonDscto.visibility = View.GONE
                    }

                }
                else
                {
                    SimplePriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                    SimplePriceButtonDscto.visibility = View.GONE
                }


                // The listener captures this block's prices and hayPromo, not the ones in the
                // cheapest slot.
                SimplePriceLayout.setOnClickListener {

                    // The fare is looked up again at click time; first throws when none exists.
                    val tarifa = flight.tarifas.first { it.ordenFamilia == 2 }
                    // As with the promo slot, the colour depends on the delegate state from before
                    // this click's call.
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        SimplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        SimplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                    // The family is fixed at 2 here, whatever ordenFamilia the looked-up fare
                    // carries.
                    selectFlightsDelegate!!.setSelectedFlightData(tarifa.claseKIU, flight.codigoVuelo,
                            flight.fechaHora_Salida, flight.fechaHora_Llegada,
                            precioConDescuento,
                            precioSinDescuento, hayPromo,
                            identificador, tarifa.nombreTarifa,
                            tarifa.identificadorTarifa, location,2)

                }

                // The bind-time highlight uses the same flight-id and rate-id test as the promo
                // slot, here on the family-2 fare.
                if (selectFlightsDelegate?.getQuotesReq?._secondFlightId != null) {
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        if (selectFlightsDelegate!!.getQuotesReq._secondFlightRateId == flight.tarifas.first{ it.ordenFamilia == 2}.identificadorTarifa) {
                            SimplePriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else {
                            SimplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        SimplePriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }


            } else {
                // The layout, the price view and its struck-through view are passed for this empty
                // family.
                sinTarifa(SimplePriceLayout, SimplePriceButton, SimplePriceButtonDscto)
            }

            // Family 3 follows the same rules as family 2, using the Extra views and passing 3 to
            // the delegate.
            if (flight.tarifas.any { it.ordenFamilia == 3 }) {
                ExtraPriceLayout.isEnabled = true
                var tarifa = flight.tarifas.first { it.ordenFamilia == 3 }

                var hayPromo : Boolean = false
                var precioConDescuento : Double = tarifa.precio
                var precioSinDescuento : Double = tarifa.precio;


                if (descuentoStyle)
                {

                    val precioConDescuentoV = tarifa.precio - (tarifa.precio * porcentajeDescuento)

                    // Eligibility uses the same route-and-class substring test; without
                    // hayPromoIda only the undiscounted price is shown.
                    if (clases.contains(o + d + "-" + tarifa.claseKIU)) {
                        precioConDescuento = precioConDescuentoV
                        precioSinDescuento = tarifa.precio
                        if (hayPromoIda) {
                            hayPromo = true
                            ExtraPriceButton.text = "\$" + String.format("%.2f", precioConDescuento)
                            ExtraPriceButtonDscto.text = "\$" + String.format("%.2f", precioSinDescuento)
                            ExtraPriceButtonDscto.paintFlags = FullPriceButtonDscto.paintFlags or  Paint.STRIKE_THRU_TEXT_FLAG
                            ExtraPriceButtonDscto.visibility = View.VISIBLE
                        } else {
                            hayPromo = false
                            ExtraPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                            ExtraPriceButtonDscto.visibility = View.GONE
                        }
                    } else {
                        ExtraPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                        ExtraPriceButtonDscto.visibility = View.GONE
                    }

                }
                else
                {
                    ExtraPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                    ExtraPriceButtonDscto.visibility = View.GONE
                }


                // first() inside the listener throws if no family-3 fare is left at click time.
                ExtraPriceLayout.setOnClickListener {

                    val tarifa = flight.tarifas.first { it.ordenFamilia == 3 }
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        ExtraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        ExtraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))

                    }
                    selectFlightsDelegate!!.setSelectedFlightData(tarifa.claseKIU, flight.codigoVuelo,
                            flight.fechaHora_Salida, flight.fechaHora_Llegada,
                            precioConDescuento, precioSinDescuento, hayPromo,
                            identificador, tarifa.nombreTarifa,
                            tarifa.identificadorTarifa, location,3)


                }


                // The selection colour needs both the flight id and the family-3 rate id to match
                // the delegate's request.
                if (selectFlightsDelegate?.getQuotesReq?._secondFlightId != null) {
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        if (selectFlightsDelegate!!.getQuotesReq._secondFlightRateId == flight.tarifas.first{ it.ordenFamilia == 3}.identificadorTarifa) {
                            ExtraPriceLayout.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else {
                            ExtraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        ExtraPriceLayout.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }


            } else {
                // The Extra layout, price view and struck-through view go to the no-fare handling.
                sinTarifa(ExtraPriceLayout, ExtraPriceButton, ExtraPriceButtonDscto)
            }


            // Unlike families 2 and 3, family 4 enables, listens on and colours FullPriceButton
            // itself rather than FullPriceLayout.
            if (flight.tarifas.any { it.ordenFamilia == 4 }) {
                FullPriceButton.isEnabled = true
                var tarifa = flight.tarifas.first { it.ordenFamilia == 4 }

                var hayPromo : Boolean = false
                var precioConDescuento : Double = tarifa.precio
                var precioSinDescuento : Double = tarifa.precio;


                if (descuentoStyle)
                {

                    val precioConDescuentoV = tarifa.precio - (tarifa.precio * porcentajeDescuento)

                    // The same eligibility rule applies; the strike-through flag here is added to
                    // this view's own paint flags.
                    if (clases.contains(o + d + "-" + tarifa.claseKIU)) {
                        precioConDescuento = precioConDescuentoV
                        precioSinDescuento = tarifa.precio
                        if (hayPromoIda) {
                            hayPromo = true
                            FullPriceButton.text = "\$" + String.format("%.2f", precioConDescuento)
                            FullPriceButtonDscto.text = "\$" + String.format("%.2f", precioSinDescuento)
                            FullPriceButtonDscto.paintFlags = FullPriceButtonDscto.paintFlags or  Paint.STRIKE_THRU_TEXT_FLAG
                            FullPriceButtonDscto.visibility = View.VISIBLE

                        } else {
                            hayPromo = false
                            FullPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                            FullPriceButtonDscto.visibility = View.GONE
                        }
                    } else {
                        FullPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                        FullPriceButtonDscto.visibility = View.GONE
                    }

                }
                else
                {
                    FullPriceButton.text = "\$" + String.format("%.2f", precioSinDescuento)
                    FullPriceButtonDscto.visibility = View.GONE
                }


                // The prices captured at bind time are passed, with the family fixed at 4.
                FullPriceButton.setOnClickListener {
                    val tarifa = flight.tarifas.first { it.ordenFamilia == 4 }
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        FullPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                    } else {
                        FullPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))

                    }

                    selectFlightsDelegate!!.setSelectedFlightData(tarifa.claseKIU, flight.codigoVuelo,
                            flight.fechaHora_Salida, flight.fechaHora_Llegada,
                            precioConDescuento,
                            precioSinDescuento, hayPromo,
                            identificador, tarifa.nombreTarifa,
                            tarifa.identificadorTarifa, location,4)

                }


                // The highlight is applied to the button, matching where the click listener sets
                // its colour.
                if (selectFlightsDelegate?.getQuotesReq?._secondFlightId != null) {
                    if (selectFlightsDelegate!!.getQuotesReq._secondFlightId == flight.identificador) {
                        if (selectFlightsDelegate!!.getQuotesReq._secondFlightRateId == flight.tarifas.first{ it.ordenFamilia == 4}.identificadorTarifa) {
                            FullPriceButton.setBackgroundColor(Color.parseColor("#E7A342"))
                        } else {
                            FullPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                        }
                    } else {
                        FullPriceButton.setBackgroundColor(Color.parseColor("#BEBEBE"))
                    }
                }


            } else {
                // The button is passed as both first and second argument, with its struck-through
                // view as the third.
                sinTarifa(FullPriceButton, FullPriceButton, FullPriceButtonDscto)
            }


        }

    }
    // --------------------------------------
}
