package lib.visanet.com.pe.visanetlib.presentation.ui;

/** Stand-in for the VisaNet SDK's base payment screen, which no registry here serves; nothing calls its members. */
public abstract class VisaNetBaseAuthDActivity {
}
