/*
 * Declares the package-private view references that subclasses share, layered on top of the fields
 * inherited from VisaNetBaseAuthDActivity: brand logo images, the fintrax radio buttons, labels
 * and layouts, and four input fields; nothing here assigns them, so each stays null until other
 * code binds it.
 */
package lib.visanet.com.pe.visanetlib.presentation.ui;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import lib.visanet.com.pe.visanetlib.presentation.ui.custom.VisaNetInputField;

abstract class VisaNetBaseAuthCActivity extends VisaNetBaseAuthDActivity {

    RadioButton rbFintraxBuy1;
    RadioButton rbFintraxBuy2;

    ImageView ivBrandVisa;
    ImageView ivBrandAmex;
    ImageView ivBrandMastercard;
    ImageView ivBrandUnionpay;
    ImageView ivBrandDinersclub;
    ImageView ivLogoPci;


    TableLayout rowFintrax;
    TextView tvFintrax1;
    TextView tvFintrax2;
    TextView tvFintrax3;
    TextView tvFintraxContent2;
    TextView tv_fintrax11;
    TextView tv_fintraxLegend;

    RelativeLayout fintraxBuy1;
    RelativeLayout fintraxBuy2;
    /**
     * These are separate references from the ivBrand images above, so the two logo sets are
     * distinct views.
     */
    ImageView ivBrandPagoefectivoVisa;
    ImageView ivBrandPagoefectivoAmex;
    ImageView ivBrandPagoefectivoMastercard;
    ImageView ivBrandPagoefectivoUnionpay;
    ImageView ivBrandPagoefectivoDinersclub;

    /**
     * Package-private access means only code in this package can reach these inputs.
     */
    VisaNetInputField fixedInitialAmountInput;
    VisaNetInputField frequencyChargeInput;
    VisaNetInputField amountLimitInput;
    VisaNetInputField fixedInitialRecurrenceAmountInput;
}
