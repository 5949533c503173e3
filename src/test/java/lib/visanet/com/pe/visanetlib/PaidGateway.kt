package lib.visanet.com.pe.visanetlib

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Test code only: makes the card SDK stand-in answer paid, with a VisaNetResult built from the
 * payment it is handed, as the card payment's paid path needs. Nothing outside the tests can.
 */
object PaidGateway {
    private val unpaid = VisaNet.gateway

    fun answerPaid(card: String, brand: String, at: Date) {
        VisaNet.gateway = VisaNet.Gateway { payment, listener ->
            val order = payment.getString(VisaNet.PURCHASE_NUMBER)
            val amount = payment.getDouble(VisaNet.AMOUNT).toString()
            val stamp = SimpleDateFormat("yyMMddHHmmss").format(at)
            val dataMap = JSONObject().put("ACTION_CODE", "000").put("ACTION_DESCRIPTION", "Aprobado")
                .put("AMOUNT", amount).put("BRAND", brand).put("CARD", card).put("CURRENCY", "USD")
                .put("TRANSACTION_DATE", stamp).put("TRANSACTION_ID", "T$order").put("STATUS", "Authorized")
            val order2 = JSONObject().put("amount", amount).put("currency", "USD").put("purchaseNumber", order)
                .put("transactionDate", stamp).put("transactionId", "T$order")
            listener.onAuthorized(JSONObject().put("dataMap", dataMap).put("order", order2)
                .put("header", JSONObject().put("millis", "120")).toString())
        }
    }

    fun answerUnpaid() {
        VisaNet.gateway = unpaid
    }
}
