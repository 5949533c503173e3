package lib.visanet.com.pe.visanetlib.data.model;

/** Stand-in for the VisaNet SDK's Customer model, which no registry here serves; nothing reads its members. */
public class Customer {
}
