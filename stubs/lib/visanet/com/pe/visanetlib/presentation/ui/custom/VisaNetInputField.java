package lib.visanet.com.pe.visanetlib.presentation.ui.custom;

/** Stand-in for the VisaNet SDK's input field, which no registry here serves; nothing calls its members. */
public class VisaNetInputField {
}
