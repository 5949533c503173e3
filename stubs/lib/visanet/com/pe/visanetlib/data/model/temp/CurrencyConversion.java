package lib.visanet.com.pe.visanetlib.data.model.temp;

/** Stand-in for the VisaNet SDK's CurrencyConversion model, which no registry here serves; nothing reads its members. */
public class CurrencyConversion {
}
