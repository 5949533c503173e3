package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in for the airline's backend: the flights of its weekly timetable
 * (data/timetable.json), the seats left on each day, the prices of a quote (data/taxes.json) and
 * the bookings, kept in memory while the stand-in runs. Backend calls it one request at a time.
 */
final class Flights {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PAX_TYPES = {"ADT", "CNN", "INF"};

    private final JsonObject families;
    private final JsonArray flights;
    private final JsonObject taxes;
    /** Seats booked, by flight number, date and class. */
    private final Map<String, Integer> booked = new HashMap<>();
    /** Bookings by booking code. */
    final Map<String, JsonObject> bookings = new HashMap<>();
    private final Random random = new Random();
    private int orders = 100000;

    Flights(JsonObject timetable, JsonObject taxes) {
        this.families = timetable.getAsJsonObject("familias");
        this.flights = timetable.getAsJsonArray("vuelos");
        this.taxes = taxes;
    }

    /** GetAvailableFlightsPerDay: the outbound day and, for a round trip, the return day. */
    JsonObject availability(Map<String, String> q) {
        String o = q.get("o"), d = q.get("d");
        LocalDate out = LocalDate.parse(q.get("dtdf1"));
        boolean roundTrip = "1".equals(q.get("ft"));
        int seats = Integer.parseInt(q.get("adt")) + Integer.parseInt(q.get("cnn"));
        int pax = seats + Integer.parseInt(q.get("inf"));
        JsonObject itinerary = new JsonObject();
        itinerary.addProperty("iatA_Origen", o);
        itinerary.addProperty("iatA_Destino", d);
        itinerary.addProperty("totalPasajeros", pax);
        itinerary.add("vuelosIda", flightsOn(o, d, out, seats));
        itinerary.add("dates", bestPrices(o, d, out, seats));
        String back = q.get("dtdf2");
        if (back != null && !back.isEmpty()) {
            LocalDate in = LocalDate.parse(back);
            itinerary.add("vuelosRetorno", roundTrip ? flightsOn(d, o, in, seats) : new JsonArray());
            itinerary.add("destinyDates", bestPrices(d, o, in, seats));
        }
        return itinerary;
    }

    /** Flights of the route on that day with the fares that still have the seats asked for. */
    private JsonArray flightsOn(String o, String d, LocalDate day, int seats) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < flights.size(); i++) {
            JsonObject f = flights.get(i).getAsJsonObject();
            if (!flies(f, o, d, day)) continue;
            JsonArray fares = new JsonArray(), classes = new JsonArray();
            for (JsonElement e : f.getAsJsonArray("tarifas")) {
                JsonObject t = e.getAsJsonObject();
                int left = seatsLeft(f, day, t);
                if (left < seats) continue;
                int family = t.get("familia").getAsInt();
                JsonObject fare = new JsonObject();
                fare.addProperty("precio", t.get("precio").getAsDouble());
                fare.addProperty("nombreFamilia", families.get(String.valueOf(family)).getAsString());
                fare.addProperty("claseKIU", t.get("clase").getAsString());
                fare.addProperty("disponibilidadAsientos", left);
                fare.addProperty("ordenFamilia", family);
                fare.addProperty("nombreTarifa", families.get(String.valueOf(family)).getAsString().toUpperCase());
                fare.addProperty("identificadorTarifa", (i + 1) * 10 + family);
                fares.add(fare);
                JsonObject c = new JsonObject();
                c.addProperty("clase", t.get("clase").getAsString());
                c.addProperty("disponibilidad", left);
                classes.add(c);
            }
            if (fares.isEmpty()) continue;
            LocalDateTime departure = day.atTime(LocalTime.parse(f.get("salida").getAsString()));
            int minutes = f.get("minutos").getAsInt();
            LocalDateTime arrival = departure.plusMinutes(minutes);
            JsonObject v = new JsonObject();
            v.addProperty("identificador", i + 1);
            v.addProperty("fecha_Salida", departure.toLocalDate().toString());
            v.addProperty("hora_Salida", departure.toLocalTime().toString());
            v.addProperty("fecha_Llegada", arrival.toLocalDate().toString());
            v.addProperty("hora_Llegada", arrival.toLocalTime().toString());
            v.addProperty("fechaHora_Salida", departure.format(DATE_TIME));
            v.addProperty("fechaHora_Llegada", arrival.format(DATE_TIME));
            v.addProperty("cantidadEscalas", f.get("escalas").getAsInt());
            v.addProperty("duracionVuelo", minutes / 60 + "h " + minutes % 60 + "m");
            v.addProperty("codigoVuelo", f.get("numero").getAsString());
            v.addProperty("tipoAvion", f.get("avion").getAsString());
            v.addProperty("operador", f.get("operador").getAsString());
            v.add("clasesDisponibles", classes);
            v.add("tarifas", fares);
            list.add(v);
        }
        return list;
    }

    /** The day before, the day asked and the day after, each with its lowest fare (0: no flight). */
    private JsonArray bestPrices(String o, String d, LocalDate day, int seats) {
        JsonArray dates = new JsonArray();
        for (int k = -1; k <= 1; k++) {
            double best = 0;
            for (JsonElement v : flightsOn(o, d, day.plusDays(k), seats)) {
                for (JsonElement t : v.getAsJsonObject().getAsJsonArray("tarifas")) {
                    double price = t.getAsJsonObject().get("precio").getAsDouble();
                    if (best == 0 || price < best) best = price;
                }
            }
            JsonObject date = new JsonObject();
            date.addProperty("date", day.plusDays(k).toString());
            date.addProperty("bestPrice", best);
            dates.add(date);
        }
        return dates;
    }

    /**
     * GetQuote: the chosen classes of the chosen flights priced per passenger type, with IGV on
     * the base and TUUA per passenger and leg. An unknown flight or class gives a zero total.
     */
    JsonObject quote(Map<String, String> q) {
        List<JsonObject> legs = new ArrayList<>();
        legs.add(fare(q.get("firstFlightNumber"), q.get("firstFlightDepartureDT"), q.get("firstFlightClass")));
        if ("Roundtrip".equals(q.get("ft"))) {
            legs.add(fare(q.get("secondFlightNumber"), q.get("secondFlightDepartureDT"), q.get("secondFlightClass")));
        }
        double igvRate = taxes.get("igv").getAsDouble();
        double base = 0, igv = 0, tuua = 0;
        JsonArray detail = new JsonArray();
        if (!legs.contains(null)) {
            for (String type : PAX_TYPES) {
                int count = Integer.parseInt(q.getOrDefault(type.toLowerCase(), "0"));
                if (count == 0) continue;
                double typeBase = 0;
                for (JsonObject leg : legs) {
                    typeBase += leg.get("precio").getAsDouble() * taxes.getAsJsonObject("tarifaPorTipo").get(type).getAsDouble();
                }
                typeBase = round(typeBase * count);
                double typeTuua = round(taxes.getAsJsonObject("tuuaPorPasajero").get(type).getAsDouble() * count * legs.size());
                double typeIgv = round(typeBase * igvRate);
                JsonObject line = new JsonObject();
                line.addProperty("tipoPasajero", type);
                line.addProperty("cantidad", count);
                line.addProperty("tarifaBase", typeBase);
                line.addProperty("tuuaTotal", typeTuua);
                line.addProperty("igvTotal", typeIgv);
                detail.add(line);
                base += typeBase;
                igv += typeIgv;
                tuua += typeTuua;
            }
        }
        JsonObject quote = new JsonObject();
        quote.addProperty("tarifaTotal", round(base + igv + tuua));
        quote.addProperty("tarifaBase", round(base));
        quote.addProperty("impuestoTotal", round(igv + tuua));
        quote.add("detalle", detail);
        quote.addProperty("tuuaTotal", round(tuua));
        quote.addProperty("igvTotal", round(igv));
        return quote;
    }

    /**
     * CreateReservation: books the flights for the passengers when every flight flies that day
     * and every class has their seats; else null.
     */
    JsonObject book(JsonObject request) {
        JsonArray pax = request.getAsJsonArray("pax");
        JsonArray legs = request.getAsJsonArray("flights");
        if (pax == null || pax.isEmpty() || legs == null || legs.isEmpty()) return null;
        int seats = 0;
        for (JsonElement p : pax) {
            JsonObject name = p.getAsJsonObject().getAsJsonObject("paxName");
            if (name == null || name.get("givenName").getAsString().isEmpty()
                    || name.get("surName").getAsString().isEmpty()) return null;
            if (!"INF".equals(p.getAsJsonObject().get("paxType").getAsString())) seats++;
        }
        List<String> keys = new ArrayList<>();
        for (JsonElement e : legs) {
            JsonObject leg = e.getAsJsonObject();
            String number = leg.get("flightNumber").getAsString();
            LocalDateTime departure = LocalDateTime.parse(leg.get("departureDateTime").getAsString().replace(" ", "T"));
            JsonObject f = flight(number, departure);
            JsonObject t = f == null ? null : fareOf(f, leg.get("flightClass").getAsString());
            if (t == null || seatsLeft(f, departure.toLocalDate(), t) < seats) return null;
            keys.add(key(f, departure.toLocalDate(), t));
        }
        for (String k : keys) booked.merge(k, seats, Integer::sum);

        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append((char) ('A' + random.nextInt(26)));
            code = b.toString();
        } while (bookings.containsKey(code));
        JsonObject reserva = new JsonObject();
        reserva.addProperty("CodigoReserva", code);
        reserva.addProperty("CodigoOrden", ++orders + "_" + code);
        JsonObject booking = request.deepCopy();
        booking.add("reserva", reserva);
        bookings.put(code, booking);
        return reserva;
    }

    private JsonObject fare(String number, String departure, String clase) {
        if (number == null || departure == null || departure.isEmpty()) return null;
        JsonObject f = flight(number, LocalDateTime.parse(departure));
        return f == null ? null : fareOf(f, clase);
    }

    /** The flight with that number leaving at that date and time, if the timetable has it. */
    private JsonObject flight(String number, LocalDateTime departure) {
        for (JsonElement e : flights) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("numero").getAsString().equals(number)
                    && flies(f, f.get("origen").getAsString(), f.get("destino").getAsString(), departure.toLocalDate())
                    && LocalTime.parse(f.get("salida").getAsString()).equals(departure.toLocalTime())) return f;
        }
        return null;
    }

    private static JsonObject fareOf(JsonObject f, String clase) {
        for (JsonElement e : f.getAsJsonArray("tarifas")) {
            if (e.getAsJsonObject().get("clase").getAsString().equals(clase)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean flies(JsonObject f, String o, String d, LocalDate day) {
        if (!f.get("origen").getAsString().equals(o) || !f.get("destino").getAsString().equals(d)) return false;
        for (JsonElement dia : f.getAsJsonArray("dias")) {
            if (dia.getAsInt() == day.getDayOfWeek().getValue()) return true;
        }
        return false;
    }

    private int seatsLeft(JsonObject f, LocalDate day, JsonObject fare) {
        return fare.get("asientos").getAsInt() - booked.getOrDefault(key(f, day, fare), 0);
    }

    private static String key(JsonObject f, LocalDate day, JsonObject fare) {
        return f.get("numero").getAsString() + "|" + day + "|" + fare.get("clase").getAsString();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
