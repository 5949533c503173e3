package lib.visanet.com.pe.visanetlib;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VisaNet card payment SDK, a billing service that can't be had here. It takes
 * the payment that ResPayment hands it and always answers unpaid, in the error shape the app reads
 * (VisaResultError). Nothing in the app can make it answer paid.
 */
public final class VisaNet {

    public static final String AMOUNT = "amount";
    public static final String PURCHASE_NUMBER = "purchaseNumber";
    public static final String SECURITY_TOKEN = "securityToken";
    public static final String PIN_HASH = "pinHash";

    /** The SDK's answer: a VisaNetResult JSON when paid, a VisaResultError JSON when not. */
    public interface Listener {
        void onAuthorized(String visaNetResult);

        void onRejected(String visaResultError);
    }

    interface Gateway {
        void authorize(JSONObject payment, Listener listener) throws JSONException;
    }

    static Gateway gateway = (payment, listener) -> {
        JSONObject data = new JSONObject()
                .put("ACTION_CODE", "191")
                .put("ACTION_DESCRIPTION", "Pago con tarjeta no disponible: orden "
                        + payment.getString(PURCHASE_NUMBER) + " no autorizada");
        listener.onRejected(new JSONObject()
                .put("errorCode", 400)
                .put("errorMessage", "Operacion denegada")
                .put("data", data)
                .toString());
    };

    private VisaNet() {
    }

    /** Hands the payment to the gateway; the answer comes on the activity's UI thread. */
    public static void authorization(Activity activity, JSONObject payment, Listener listener) {
        activity.runOnUiThread(() -> {
            try {
                gateway.authorize(payment, listener);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }
}
