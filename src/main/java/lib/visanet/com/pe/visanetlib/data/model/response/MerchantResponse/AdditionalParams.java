/*
 * Read-only holder for a merchant's additional settings. Every field is a String with one getter
 * and no setter or constructor, and nothing in the class assigns the fields, so a plain new
 * instance has all of them null. Flags such as apiAntifraudEnabled and limits such as
 * authorizationMinAmount are kept as text, so parsing them, including the null case, is left to
 * the code that reads them.
 */
package lib.visanet.com.pe.visanetlib.data.model.response.MerchantResponse;

/**
 * No field is written anywhere in this class, and the annotation suppresses unused-code warnings
 * for the whole class.
 */
@SuppressWarnings("unused")
public class AdditionalParams {

    /**
     * The integration fields are stored and returned as raw text, and no method here interprets or
     * combines them.
     */
    private String integrationPstPf;

    private String integrationCms;

    private String integrationWebType;

    private String integrationWebLanguage;

    private String integrationMerchantType;

    private String integrationCmsVersion;

    private String integrationLanguageVersion;

    private String integrationAppLanguage;

    private String integrationProgramLanguage;

    private String integrationProgramType;

    private String integrationPasarelaLanguage;

    private String integrationTelepagoType;

    private String integrationOrderManagerLanguage;

    private String integrationDesacoplado;

    private String orderManager;

    private String cardTypeAllowed;

    private String ripleyMod11Enabled;

    /**
     * Enable-style settings are Strings rather than booleans, so a reader can get null or any
     * text. A check with equals needs the null case handled first.
     */
    private String apiAntifraudEnabled;

    private String apiAntifraudLuhnEnabled;

    private String sequenceControl;

    private String cvv2Valid;

    private String useCardinalSession;

    private String multiplePaymentMethods;

    private String milesExchange;

    private String binRestriction;

    private String commissionPercentage;

    private String userTokenValid;

    /**
     * The amount limits are text too. Comparing them with an amount needs parsing, which has to
     * cope with null or non-numeric values.
     */
    private String authorizationMinAmount;

    private String authorizationMaxAmount;

    private String isAuthorizationRangeLimited;

    private String isDiscountsEnabled;

    private String directoryServerMCStatus;

    private String mcEnrollmentCorrId;

    private String isExchange;

    private String allowCustomAuthorization;

    private String changeToEcommerce;

    private String forcedAuthentication;

    private String antifraudReviewBehaviour;

    private String messageSpanish;

    private String messageEnglish;

    private String yapeEnabled;


    public String getIntegrationProgramType() {
        return integrationProgramType;
    }

    public String getSequenceControl() {
        return sequenceControl;
    }

    public String getUseCardinalSession() {
        return useCardinalSession;
    }

    public String getForcedAuthentication() {
        return forcedAuthentication;
    }

    /**
     * Field names that already start with is keep that prefix after get, giving
     * getIsDiscountsEnabled and likewise getIsExchange and getIsAuthorizationRangeLimited.
     */
    public String getIsDiscountsEnabled() {
        return isDiscountsEnabled;
    }

    public String getIntegrationPstPf() {
        return integrationPstPf;
    }

    public String getApiAntifraudLuhnEnabled() {
        return apiAntifraudLuhnEnabled;
    }

    public String getIntegrationWebType() {
        return integrationWebType;
    }

    public String getApiAntifraudEnabled() {
        return apiAntifraudEnabled;
    }

    public String getMultiplePaymentMethods() {
        return multiplePaymentMethods;
    }

    public String getMilesExchange() {
        return milesExchange;
    }

    public String getIntegrationLanguageVersion() {
        return integrationLanguageVersion;
    }

    public String getIntegrationWebLanguage() {
        return integrationWebLanguage;
    }

    public String getCardTypeAllowed() {
        return cardTypeAllowed;
    }

    public String getCvv2Valid() {
        return cvv2Valid;
    }

    public String getBinRestriction() {
        return binRestriction;
    }

    public String getUserTokenValid() {
        return userTokenValid;
    }

    public String getIntegrationMerchantType() {
        return integrationMerchantType;
    }

    public String getMcEnrollmentCorrId() {
        return mcEnrollmentCorrId;
    }

    public String getChangeToEcommerce() {
        return changeToEcommerce;
    }

    public String getIntegrationProgramLanguage() {
        return integrationProgramLanguage;
    }

    public String getIntegrationPasarelaLanguage() {
        return integrationPasarelaLanguage;
    }

    public String getOrderManager() {
        return orderManager;
    }

    public String getIntegrationAppLanguage() {
        return integrationAppLanguage;
    }

    public String getRipleyMod11Enabled() {
        return ripleyMod11Enabled;
    }

    public String getIntegrationCms() {
        return integrationCms;
    }

    public String getIntegrationOrderManagerLanguage() {
        return integrationOrderManagerLanguage;
    }

    public String getIntegrationCmsVersion() {
        return integrationCmsVersion;
    }

    public String getCommissionPercentage() {
        return commissionPercentage;
    }

    public String getAuthorizationMinAmount() {
        return authorizationMinAmount;
    }

    public String getAuthorizationMaxAmount() {
        return authorizationMaxAmount;
    }

    public String getDirectoryServerMCStatus() {
        return directoryServerMCStatus;
    }

    public String getIsExchange() {
        return isExchange;
    }

    public String getAllowCustomAuthorization() {
        return allowCustomAuthorization;
    }

    public String getAntifraudReviewBehaviour() {
        return antifraudReviewBehaviour;
    }

    public String getIsAuthorizationRangeLimited() {
        return isAuthorizationRangeLimited;
    }

    public String getIntegrationTelepagoType() {
        return integrationTelepagoType;
    }

    public String getIntegrationDesacoplado() {
        return integrationDesacoplado;
    }

    /**
     * messageSpanish and messageEnglish have separate getters, and no method here chooses one by
     * locale.
     */
    public String getMessageSpanish() {
        return messageSpanish;
    }

    public String getMessageEnglish() {
        return messageEnglish;
    }

    /**
     * This getter uses an is prefix but still returns the raw String field, which is null when the
     * value was never set.
     */
    public String isYapeEnabled() {
            return yapeEnabled;
        }
}
