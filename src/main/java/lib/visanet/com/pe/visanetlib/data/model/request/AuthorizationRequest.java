/*
 * Holds the fields of an authorization request as a mutable bean, with one getter and setter per
 * field and no validation, defaults or derived values. Setters keep the reference they are given,
 * so later changes to a passed-in order or card holder object show through this request. Fields
 * never set stay null, and the two boolean flags stay false.
 */
package lib.visanet.com.pe.visanetlib.data.model.request;

import lib.visanet.com.pe.visanetlib.data.model.CardHolder;
import lib.visanet.com.pe.visanetlib.data.model.CyberSource;
import lib.visanet.com.pe.visanetlib.data.model.OrderTransaction;
import lib.visanet.com.pe.visanetlib.data.model.Sponsored;
import lib.visanet.com.pe.visanetlib.data.model.Yape;
import lib.visanet.com.pe.visanetlib.data.model.temp.CurrencyConversion;

public class AuthorizationRequest {

    private String terminalId;

    private String channel;

    /**
     * Typed as Object, so any value, including null, is stored and returned unchanged, and the
     * caller has to cast it.
     */
    private Object recurrence;

    private OrderTransaction order;

    private CyberSource antifraud;

    /**
     * authentication, like channel and captureType, is free text, and no set of allowed values is
     * enforced here.
     */
    private String authentication;

    private CardHolder cardHolder;

    /**
     * dataMap is held as a single String, so any structure inside it is built and read by callers.
     */
    private String dataMap;

    /**
     * countable and terminalUnattended are primitives: they can never be null and read false until
     * their setters are called.
     */
    private boolean countable;

    private boolean terminalUnattended;

    private String captureType;

    private Sponsored sponsored;

    private CurrencyConversion currencyConversion;
    
    private Yape yape;

    public Yape getYape() {
        return yape;
    }

    public void setYape(Yape yape) {
        this.yape = yape;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isTerminalUnattended() {
        return terminalUnattended;
    }

    public void setTerminalUnattended(boolean terminalUnattended) {
        this.terminalUnattended = terminalUnattended;
    }

    public String getCaptureType() {
        return captureType;
    }

    public void setCaptureType(String captureType) {
        this.captureType = captureType;
    }

    public boolean isCountable() {
        return countable;
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
    }

    public OrderTransaction getOrder() {
        return order;
    }

    /**
     * Passing null clears the order, because the setter stores whatever reference it receives.
     */
    public void setOrder(OrderTransaction order) {
        this.order = order;
    }

    public Sponsored getSponsored() {
        return sponsored;
    }

    public void setSponsored(Sponsored sponsored) {
        this.sponsored = sponsored;
    }

    public CyberSource getAntifraud() {
        return antifraud;
    }

    public void setAntifraud(CyberSource antifraud) {
        this.antifraud = antifraud;
    }

    public Object getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Object recurrence) {
        this.recurrence = recurrence;
    }

    public CardHolder getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(CardHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getDataMap() {
        return dataMap;
    }

    public void setDataMap(String dataMap) {
        this.dataMap = dataMap;
    }

    public CurrencyConversion getCurrencyConversion() {
        return currencyConversion;
    }

    public void setCurrencyConversion(CurrencyConversion currencyConversion) {
        this.currencyConversion = currencyConversion;
    }
}
