/*
 * Bridges script calls to the Wallet payments client. isReadyToPay checks whether the user can
 * pay, and getPaymentData3 turns a LuaTable request into a PaymentDataRequest and starts the
 * payment dialog. buildPaymentDataRequest assembles the request in per-instance builders: it runs
 * validateMerchantInfo, then validatePaymentSummary, then the card, shipping and billing setters,
 * and only then builds the builders into one request. Results come back through stored Function
 * callbacks: onComplete for readiness, onPaymentDataReceived with a PaymentDataTable view of the
 * result, and reportStatus with a numeric code on failure. The static pendingPaymentTask and
 * sharedInstance tie these together, because getInstance keeps the same instance only while a
 * payment task is pending.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registered as its own completion listener for the readiness task, so onComplete handles only
 * isReadyToPay results; payment results arrive through onPaymentDataReceived or reportStatus
 * instead.
 */
public class PaymentsManager implements OnCompleteListener {

	/**
	 * Created once per instance in the constructor with the environment chosen there; both
	 * readiness checks and payment loads go through it.
	 */
	PaymentsClient paymentsClient;
	/**
	 * Holds the last readiness check; isReadyToPay ignores new calls while this task is still
	 * incomplete.
	 */
	private Task<Boolean> readyToPayTask = null;
	/**
	 * Set by isReadyToPay and cleared by onComplete after it has run, whether or not the check
	 * succeeded.
	 */
	private Function readyCallback;
	/**
	 * Set by getPaymentData3; the success callback is required there, while the error callback is
	 * optional and reportStatus skips it when absent.
	 */
	private Function successCallback;
	private Function errorCallback;
	
	/**
	 * These builders accumulate settings across calls on the same instance (added networks,
	 * country codes, tokenization parameters), so each payment request relies on getInstance
	 * handing out a fresh instance with new builders.
	 */
	private CardRequirements.Builder cardRequirementsBuilder;
	private ShippingAddressRequirements.Builder shippingRequirementsBuilder;
	private PaymentDataRequest.Builder paymentDataRequestBuilder;
	private PaymentMethodTokenizationParameters.Builder tokenizationBuilder;
	private TransactionInfo.Builder transactionInfoBuilder;

	/**
	 * Result keys read by PaymentDataTable.getTable, which interns the requested key and compares
	 * by identity; these stay compile-time constants so that comparison matches.
	 */
	private final static String transactionIdKey = "transactionID";
	private final static String paymentTokenKey = "paymentToken";
	private final static String selectedCardKey = "selectedCardInfo";
	private final static String shippingAddressKey = "shippingAddressInfo";
	private final static String billingAddressKey = "billingAddressInfo";
	
	/**
	 * Top-level keys of the request tables passed to getPaymentData3 and isReadyToPay.
	 */
	private final static String paymentCardsKey = "paymentCardsInfo";
	private final static String merchantInfoKey = "merchantInfo";
	private final static String paymentSummaryKey = "paymentSummary";
	private final static String paymentMethodTypeKey = "paymentMethodType";
	private final static String paymentCardNetworksKey = "paymentCardNetworks";
	
	/**
	 * Shared by request flag tables and result address tables: keys such as nameKey and emailKey
	 * are read as boolean flags in requests and written as address values in results.
	 */
	private final static String nameKey = "name";
	private final static String phoneNumberKey = "phoneNumber";
	private final static String emailKey = "email";
	private final static String postalAddressKey = "postalAddress";
	private final static String currencyCodeKey = "currencyCode";
	private final static String postalCodeKey = "postalCode";
	private final static String countryKey = "country";
	private final static String administrativeAreaKey = "administrativeArea";
	private final static String localityKey = "locality";
	private final static String areaKey = "area";
	private final static String priceDetailsKey = "priceDetails";
	private final static String priceKey = "price";
	private final static String priceStatusKey = "priceStatus";
	private final static String cardNetworkKey = "cardNetwork";
	private final static String cardPaymentMethodKey = "cardPaymentMethod";
		
	/**
	 * Merchant table keys; publicKeyKey, gatewayKey and gatewayMerchantIdKey also serve as the
	 * names of the tokenization parameters sent to the client.
	 */
	private final static String merchantNameKey = "merchantName";
	private final static String merchantIdKey = "merchantID";
	private final static String tokenizationTypeKey = "tokenizationType";
	private final static String publicKeyKey = "publicKey";
	private final static String allowedShippingCountryCodesKey = "allowedShippingCountryCodes";
	private final static String billingAddressFormatKey = "billingAddressFormat";
	private final static String additionalParametersKey = "additionalParameters";
	private final static String gatewayKey = "gateway";
	private final static String gatewayMerchantIdKey = "gatewayMerchantId";
	
	/**
	 * Extra address fields written only into result tables.
	 */
	private final static String sortingCodeKey = "sortingCode";
    private final static String companyNameKey = "companyName";
	private final static String isPostBoxKey = "isPostBox";
	
	/**
	 * Card network names as the card info reports them, paired in the static block with the
	 * script-side names returned in selectedCardInfo.
	 */
	private final static String mastercardNetwork = "MASTERCARD";
	private final static String visaNetwork = "VISA";
	private final static String discoverNetwork = "DISCOVER";
	private final static String amexNetwork = "AMEX";
	private final static String interacNetwork = "INTERAC";
	private final static String jcbNetwork = "JCB";
	private final static String konyMastercardNetwork = "KONY_PAYMENT_NETWORK_MASTERCARD";
	private final static String konyVisaNetwork = "KONY_PAYMENT_NETWORK_VISA";
	private final static String konyDiscoverNetwork = "KONY_PAYMENT_NETWORK_DISCOVER";
	private final static String konyAmexNetwork = "KONY_PAYMENT_NETWORK_AMEX";
	private final static String konyInteracNetwork = "KONY_PAYMENT_NETWORK_INTERAC";
	private final static String konyJcbNetwork = "KONY_PAYMENT_NETWORK_JCB";
	/**
	 * Script-side method type names chosen by toKonyMethodType from the card class.
	 */
	private final static String konyCreditMethodType = "KONY_METHODTYPE_CREDIT";
	private final static String konyDebitMethodType = "KONY_METHODTYPE_DEBIT";
	private final static String konyPrepaidMethodType = "KONY_METHODTYPE_PREPAID";
	private final static String konyUnknownMethodType = "KONY_METHODTYPE_UNKNOWN";
	
	/**
	 * Filled once in the static block; a network name with no entry yields null for cardNetwork in
	 * the result table.
	 */
	private static Hashtable<String,String> cardNetworkMap = new Hashtable<String, String>();

	static {
		cardNetworkMap.put(mastercardNetwork, konyMastercardNetwork);
		cardNetworkMap.put(visaNetwork, konyVisaNetwork);
		cardNetworkMap.put(discoverNetwork, konyDiscoverNetwork);
		cardNetworkMap.put(amexNetwork, konyAmexNetwork);
		cardNetworkMap.put(interacNetwork, konyInteracNetwork);
		cardNetworkMap.put(jcbNetwork, konyJcbNetwork);
	}
	/**
	 * Static, so once a constructor switches it to 1, every later instance also uses 1; it stays 3
	 * only while KonyMain.automationEnabled is true.
	 */
	static int environment = 3;

	/**
	 * Converts the native card class to the Kony method type name.
	 */
	private static String toKonyMethodType(int num) {
		// Card classes outside 0 to 3 leave this null, so cardPaymentMethod is then null in the
		// result table.
		String result = null;
		switch (num) {
		case 0:
			result = konyUnknownMethodType;
			break;
		case 1:
			result = konyCreditMethodType;
			break;
		case 2:
			result = konyDebitMethodType;
			break;
		case 3:
			result = konyPrepaidMethodType;
			break;
		}
		return result;
	}
	
	/**
	 * Converts (from the value that we understand) to the Native constant.
	 * Returns -1 for unknown values.
	 */
	private static int toNativeConstant(int num) {
		// Several inputs share an output: 2, 4 and 6 all give 2, while 3 and 7 both give 1.
		// Anything outside 0 to 7 gives -1, which setPaymentCardRequirements skips.
		int result = -1;
		switch (num) {
		case 0:
			result = 4;
			break;
		case 1:
			result = 5;
			break;
		case 2:
			result = 2;
			break;
		case 3:
			result = 1;
			break;
		case 4:
			result = 2;
			break;
		case 5:
			result = 6;
			break;
		case 6:
			result = 2;
			break;
		case 7:
			result = 1;
			break;
		}
		return result;
	}
	
	/**
	 * This is a entry point for creating a payment request.
	 * Converts the LuaTable that is passed by the user to the internal Native object
	 * if the LuaTable is NULL, returns a default payment request.
	 */
	private PaymentDataRequest buildPaymentDataRequest(final LuaTable paymentRequest) {
		
		// A null table skips all validation and builds whatever the builders already hold.
		if (null != paymentRequest) {
			//Get the MerchantInfo table from the request and validate the info is present
			LuaTable merchantInfo = null;
			Object merchantInfoObject = paymentRequest.getTable(merchantInfoKey);
			if (merchantInfoObject instanceof LuaTable) {
				merchantInfo = (LuaTable) merchantInfoObject;
			}
			// Merchant info is checked first, so a request with both bad merchant info and a bad
			// summary reports only the merchant error. Either failure has already called
			// reportStatus, so returning null here makes getPaymentData3 start no task.
			if (!validateMerchantInfo(merchantInfo)) {
				return null;
			}
		
			//Get the PaymentSummary table from the request and validate the info is present
			LuaTable paymentSummaryInfo = null;
			Object paymentSummaryInfoObject = paymentRequest.getTable(paymentSummaryKey);
			if (paymentSummaryInfoObject instanceof LuaTable) {
				paymentSummaryInfo = (LuaTable) paymentSummaryInfoObject;
			}
			if (!validatePaymentSummary(paymentSummaryInfo)) {
				return null;
			}
		
			//Get the Payment Cards Configuration Info from the request.
			LuaTable paymentCardsInfo = null;
			Object paymentCardsInfoObject = paymentRequest.getTable(paymentCardsKey);
			if (paymentCardsInfoObject instanceof LuaTable) {
				paymentCardsInfo = (LuaTable) paymentCardsInfoObject;
			}
			// A missing or non-table value passes null, which makes each setter fall back to its
			// defaults.
			setPaymentCardRequirements(paymentCardsInfo);
			
			//Get the Shipping Address Info from the request.
			LuaTable shippingAddressInfo = null;
			Object shippingAddressInfoObject = paymentRequest.getTable(shippingAddressKey);
			if (shippingAddressInfoObject instanceof LuaTable) {
				shippingAddressInfo = (LuaTable) shippingAddressInfoObject;
			}
			setShippingAddressRequirements(shippingAddressInfo);

			//Get the Billing Address from the payment request
			LuaTable billingAddressInfo = null;
			Object billingAddressInfoObject = paymentRequest.getTable(billingAddressKey);
			if (billingAddressInfoObject instanceof LuaTable) {
				billingAddressInfo = (LuaTable) billingAddressInfoObject;
			}
			// Billing runs after shipping, and both set the email and phone flags on the same
			// request builder, so the billing table's email and phoneNumber values (default false)
			// are the ones that take effect.
			setBillingAddressRequirements(billingAddressInfo);

			// The sub-builders are built only after every validator and setter has filled them;
			// building them earlier would drop those settings.
			paymentDataRequestBuilder.setTransactionInfo(transactionInfoBuilder.build());
			paymentDataRequestBuilder.setCardRequirements(cardRequirementsBuilder.build());
			paymentDataRequestBuilder.setShippingAddressRequirements(shippingRequirementsBuilder.build());
			PaymentMethodTokenizationParameters tokenizationParameters = tokenizationBuilder.build();
			paymentDataRequestBuilder.setPaymentMethodTokenizationParameters(tokenizationParameters);
		}

		// With a null table no sub-requirements are attached and the bare builder is built as is.
		PaymentDataRequest request = paymentDataRequestBuilder.build();
		return request;
	}
	
	/**
	 * Returns true if PaymentSummary Info is valid.
	 * Returns false and reports the error code, if Payment Summary Info is invalid.
	 */
	private boolean validatePaymentSummary(LuaTable paymentSummaryInfo) {
		// A missing or non-table summary leaves both flags false and priceStatus at 3, so it fails
		// with code 101.
		boolean priceResult = false;
		boolean currencyCodeResult = false;

		// Default status when the request gives none or an unrecognised value; only 13 and 11
		// change it, to 1 and 2 respectively.
		int priceStatus = 3;
		if (paymentSummaryInfo instanceof LuaTable) {
			//Get the currency code & validate
			Object currencyCodeObj = paymentSummaryInfo.getTable(currencyCodeKey);
			// Any string is accepted; its content is not checked here.
			if ((currencyCodeObj instanceof String)) {
				currencyCodeResult = true;
				transactionInfoBuilder.setCurrencyCode((String)currencyCodeObj);
			}

			//Get the price Details as a table from payment summary
			Object priceDetailsObject = paymentSummaryInfo.getTable(priceDetailsKey);
			LuaTable priceDetails = null;
			if (priceDetailsObject instanceof LuaTable) {
				priceDetails = (LuaTable) priceDetailsObject;
			
				//Get the total price as a string
				Object priceObject = priceDetails.getTable(priceKey);
				// Only a Double counts as a price, and its toString becomes the total: for
				// example, 12.5 gives "12.5" and 10 gives "10.0".
				if (priceObject instanceof Double) {
					priceResult = true;
					String price = priceObject.toString();
					transactionInfoBuilder.setTotalPrice(price);
				}
			
				//Get the priceStatus object from the price details
				int priceStatusValue = -1;
				Object statusObject = priceDetails.getTable(priceStatusKey);
				if (statusObject instanceof Double) {
					priceStatusValue = ((Double)statusObject).intValue();
				}
		        //Update price status based on the request
		        if (priceStatusValue == 13) {
		        	priceStatus = 1;
		        }
		        else if (priceStatusValue == 11) {
		        	priceStatus = 2;
		        }
			}
		}
		// Set even when validation fails, so the builder always carries a status.
		transactionInfoBuilder.setTotalPriceStatus(priceStatus);
		
		//Price status 1 -> price is optional
		if ((priceStatus != 1) &&
			(!priceResult)) {
			//Price is missing and required: report the invalid price error
			reportStatus(101);
			return false;
		}

		// Checked after the price, so a summary missing both reports 101, not 102.
		if (!currencyCodeResult) {
			//Report the invalid currency code error
			reportStatus(102);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if MerchantInfo is valid.
	 * Returns false and reports the error code, if MerchantInfo is invalid.
	 */
	private boolean validateMerchantInfo(LuaTable merchantInfo) {

		// result1, result2 and result3 record whether publicKey, merchantName and merchantID were
		// strings.
		boolean result1 = false;
		boolean result2 = false;
		boolean result3 = false;
		//Validate Tokenization Type.
		int tokenizationType = 1;
		if (merchantInfo instanceof LuaTable) {
			Object tokenizationTypeObj = merchantInfo.getTable(tokenizationTypeKey);
			if (tokenizationTypeObj instanceof Double) {
				int tokenizationTypeInt = ((Double)tokenizationTypeObj).intValue();
				if (tokenizationTypeInt == 15) {
					tokenizationType = 3;
				}
			}
			
			//Get the publicKey and validate
			Object publicKeyTableObject = merchantInfo.getTable(publicKeyKey);
			if (publicKeyTableObject instanceof String) {
				result1 = true;
				String publicKey = (String)publicKeyTableObject;
				// Parameters are added before the checks below, so a failed validation still
				// leaves them in the builder; reportStatus then clears sharedInstance so the next
				// getInstance call starts with new builders.
				tokenizationBuilder.addParameter(publicKeyKey, publicKey);
			}

			//Get the merchantName and validate
			Object merchantNameObj = merchantInfo.getTable(merchantNameKey);
			if (merchantNameObj instanceof String) {
				// The merchant name is sent as the gateway parameter.
				String merchantName = (String)merchantInfo.getTable(merchantNameKey);
				result2 = true;
				tokenizationBuilder.addParameter(gatewayKey, merchantName);
			}

			//Get the merchantID and validate
			Object merchantIDObj = merchantInfo.getTable(merchantIdKey);
			if (merchantIDObj instanceof String) {
				String merchantId = (String)merchantIDObj;
				result3 = true;
				tokenizationBuilder.addParameter(gatewayMerchantIdKey, merchantId);
			}

			//Get the Additional Params for tokenization as table
			Object addlTokenizationParamsObject = merchantInfo.getTable(additionalParametersKey);
			if (addlTokenizationParamsObject instanceof LuaTable) {
				LuaTable addlTokenizationParams = (LuaTable) addlTokenizationParamsObject;
				Enumeration enumeration = addlTokenizationParams.map.keys();
				while (enumeration.hasMoreElements()) {
					Object enumKeyObject = enumeration.nextElement();
					if (enumKeyObject instanceof String) {
						String key = (String)enumKeyObject;
						Object enumValueObject = null;
						if ((enumValueObject = addlTokenizationParams.map.get(key)) instanceof String) {
							tokenizationBuilder.addParameter(key, (String) enumValueObject);
						}
					}
				}
			}
		}
		tokenizationBuilder.setPaymentMethodTokenizationType(tokenizationType);

		//Ensure that either DIRECT encryption is used or MerchantName/Merchant ID is valid
		if (tokenizationType == 1) {
			if (!result3) {
				reportStatus(104);
				return false;
			}
			if (!result2) {
				reportStatus(103);
				return false;
			}
		}
		else if (tokenizationType == 3) {
			if (!result1) {
				reportStatus(107);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This is a entry point for creating a Billing Address Fields.
	 * Converts the LuaTable that is passed by the user to the internal Native object
	 * if the LuaTable is NULL or empty, Set the default values.
	 */
	private void setBillingAddressRequirements(final LuaTable billingAddressInfo) {
		// Requests the name and postal address by default, but not email or phone; a flag keeps
		// its default unless CommonUtil.toBoolean returns a Boolean.
		Boolean billingAddressName = true;
		Boolean billingPostalAddress = true;
		Boolean billingAddressEmail = false;
		Boolean billingAddressPhoneNumber = false;
		
		if (null != billingAddressInfo) {
			Object billingAddressNameObject = billingAddressInfo.getTable(nameKey);
			billingAddressNameObject = CommonUtil.toBoolean(billingAddressNameObject);
			if (billingAddressNameObject instanceof Boolean) {
				billingAddressName = (Boolean) billingAddressNameObject;
			}
	
			Object billingPostalAddressObject = billingAddressInfo.getTable(postalAddressKey);
			billingPostalAddressObject = CommonUtil.toBoolean(billingPostalAddressObject);
			if (billingPostalAddressObject instanceof Boolean) {
				billingPostalAddress = (Boolean) billingPostalAddressObject;
			}

			Object billingAddressEmailObject = billingAddressInfo.getTable(emailKey);
			billingAddressEmailObject = CommonUtil.toBoolean(billingAddressEmailObject);
			if (billingAddressEmailObject instanceof Boolean) {
				billingAddressEmail = (Boolean) billingAddressEmailObject;
			}

			Object billingAddressPhoneNumberObject = billingAddressInfo.getTable(phoneNumberKey);
			billingAddressPhoneNumberObject = CommonUtil.toBoolean(billingAddressPhoneNumberObject);
			if (billingAddressPhoneNumberObject instanceof Boolean) {
				billingAddressPhoneNumber = (Boolean) billingAddressPhoneNumberObject;
			}

			// Defaults to 0. A numeric format of 10 is translated to 1, and any other number
			// passes through unchanged, so 2 stays 2.
			int billingAddressFormat = 0;
			Object billingAddressFormatObject = billingAddressInfo.getTable(billingAddressFormatKey);
			if ((billingAddressFormatObject instanceof Double)) {
				billingAddressFormat = ((Double)billingAddressFormatObject).intValue();
				if (billingAddressFormat == 10) {
					billingAddressFormat = 1;
				}
			}
			cardRequirementsBuilder.setBillingAddressFormat(billingAddressFormat);
		}
		
		// Either the name or the postal address needs the whole billing address, so one true flag
		// is enough to require it.
		if (billingAddressName || billingPostalAddress) {
			cardRequirementsBuilder.setBillingAddressRequired(true);
		} else {
			cardRequirementsBuilder.setBillingAddressRequired(false);
		}
		
		if (!billingAddressEmail) {
			paymentDataRequestBuilder.setEmailRequired(false);
		} else {
			paymentDataRequestBuilder.setEmailRequired(true);
		}
		
		if (!billingAddressPhoneNumber) {
			paymentDataRequestBuilder.setPhoneNumberRequired(false);
		} else {
			paymentDataRequestBuilder.setPhoneNumberRequired(true);
		}
	}

	/**
	 * This is a entry point for creating a Shipping Address Fields.
	 * Converts the LuaTable that is passed by the user to the internal Native object
	 * if the LuaTable is NULL or empty, Set the default values.
	 */
	private void setShippingAddressRequirements(final LuaTable shippingAddressInfo) {
		// Same defaults and flag parsing as billing; because billing runs afterwards, its email
		// and phone flags overwrite the ones set here.
		Boolean shippingAddressName = true;
		Boolean shippingPostalAddress = true;
		Boolean shippingAddressEmail = false;
		Boolean shippingAddressPhoneNumber = false;
		
		if (null != shippingAddressInfo) {
			Object shippingAddressNameObject = shippingAddressInfo.getTable(nameKey);
			shippingAddressNameObject = CommonUtil.toBoolean(shippingAddressNameObject);
			if (shippingAddressNameObject instanceof Boolean) {
				shippingAddressName = (Boolean) shippingAddressNameObject;
			}
	
			Object shippingPostalAddressObject = shippingAddressInfo.getTable(postalAddressKey);
			shippingPostalAddressObject = CommonUtil.toBoolean(shippingPostalAddressObject);
			if (shippingPostalAddressObject instanceof Boolean) {
				shippingPostalAddress = (Boolean) shippingPostalAddressObject;
			}

			Object shippingAddressEmailObject = shippingAddressInfo.getTable(emailKey);
			shippingAddressEmailObject = CommonUtil.toBoolean(shippingAddressEmailObject);
			if (shippingAddressEmailObject instanceof Boolean) {
				shippingAddressEmail = (Boolean) shippingAddressEmailObject;
			}
			
			Object shippingAddressPhoneNumberObject = shippingAddressInfo.getTable(phoneNumberKey);
			shippingAddressPhoneNumberObject = CommonUtil.toBoolean(shippingAddressPhoneNumberObject);
			if (shippingAddressPhoneNumberObject instanceof Boolean) {
				shippingAddressPhoneNumber = (Boolean) shippingAddressPhoneNumberObject;
			}
			
			LuaTable allowedShippingCountryCodes = null;
			Object allowedShippingCountryCodesObject = shippingAddressInfo.getTable(allowedShippingCountryCodesKey);
			if (allowedShippingCountryCodesObject instanceof LuaTable) {
				allowedShippingCountryCodes = (LuaTable) allowedShippingCountryCodesObject;
				// Only the array part is read, and non-string entries are skipped; with no codes
				// given, nothing is added to the list.
				for (Object arrayElement: allowedShippingCountryCodes.list) {
					if (arrayElement instanceof String) {
						shippingRequirementsBuilder.addAllowedCountryCode((String)arrayElement);
					}
				}
			}
		}
		
		// Either the name or the postal address requires the shipping address as a whole.
		if (shippingAddressName || shippingPostalAddress) {
			paymentDataRequestBuilder.setShippingAddressRequired(true);
		} else {
			paymentDataRequestBuilder.setShippingAddressRequired(false);
		}
		
		if (!shippingAddressEmail) {
			paymentDataRequestBuilder.setEmailRequired(false);
		} else {
			paymentDataRequestBuilder.setEmailRequired(true);
		}
		
		if (!shippingAddressPhoneNumber) {
			paymentDataRequestBuilder.setPhoneNumberRequired(false);
		} else {
			paymentDataRequestBuilder.setPhoneNumberRequired(true);
		}
	}

	/**
	 * This is a entry point for creating a Payment Cards Options.
	 * Converts the LuaTable that is passed by the user to the internal Native object
	 * if the LuaTable is NULL or empty, Set the default values.
	 */
	private void setPaymentCardRequirements(final LuaTable paymentCardsInfo) {
		// The two result flags record whether any entry mapped to a known constant; if none did,
		// the defaults below are added.
		LuaTable paymentCardNetworksList = null;
		LuaTable paymentCardMethodsList = null;	
		boolean paymentCardNetworkResult = false;
		boolean paymentMethodTypeResult = false;
		
		if (null != paymentCardsInfo) {
			Object paymentCardNetworksObj = paymentCardsInfo.getTable(paymentCardNetworksKey);
			if (paymentCardNetworksObj instanceof LuaTable) {
				paymentCardNetworksList = (LuaTable) paymentCardNetworksObj;
				for (Object arrayElement: paymentCardNetworksList.list) {
					// For example, paymentCardNetworks {3, 99}: 3 maps to 1 and is added, 99 maps
					// to -1 and is skipped, and the defaults are not used.
					if (arrayElement instanceof Double) {
						int constantValue = toNativeConstant(((Double)arrayElement).intValue());
						if (constantValue != -1) {
							paymentCardNetworkResult = true;
							cardRequirementsBuilder.addAllowedCardNetwork(constantValue);
						}
					}
				}
			}
				
				//Get the payment methods allowed and add them to card requirement builder.
				Object paymentMethodTypeObj = paymentCardsInfo.getTable(paymentMethodTypeKey);
				if (paymentMethodTypeObj instanceof LuaTable) {
					paymentCardMethodsList = (LuaTable) paymentMethodTypeObj;
					for (Object arrayElement: paymentCardMethodsList.list) {
						if (arrayElement instanceof Double) {
						int constantValue = ((Double)arrayElement).intValue();
							// 8 only enables prepaid cards and does not count as a method type, so
							// a list holding just 8 still gets the default methods below.
							if (constantValue == 8) {
								cardRequirementsBuilder.setAllowPrepaidCards(true);
							} else {
								constantValue = toNativeConstant(constantValue);
								if (constantValue != -1) {
									paymentMethodTypeResult = true;
									paymentDataRequestBuilder.addAllowedPaymentMethod(constantValue);
								}
							}
						}
					}
				}
		}
		
		// Defaults apply whenever no network entry was usable, including when the table is absent.
		if (!paymentCardNetworkResult) {
			cardRequirementsBuilder.addAllowedCardNetwork(4);
			cardRequirementsBuilder.addAllowedCardNetwork(5);
			cardRequirementsBuilder.addAllowedCardNetwork(1);
			cardRequirementsBuilder.addAllowedCardNetwork(2);
		}
		if (!paymentMethodTypeResult) {
			paymentDataRequestBuilder.addAllowedPaymentMethod(1);
			paymentDataRequestBuilder.addAllowedPaymentMethod(2);
		}
	}

	/**
	 * Set when a payment load starts and cleared by reportStatus, onPaymentDataReceived and reset;
	 * while it is non-null, getInstance returns the same instance.
	 */
	static Task<PaymentData> pendingPaymentTask = null;

	/**
	 * Replaced by every getInstance call made with no pending task, so a caller holding an older
	 * reference keeps the old builders.
	 */
	private static PaymentsManager sharedInstance = null;
	
	/**
	 * Creates the payments client and fresh request builders.
	 */
	PaymentsManager() {
		// KonyMain.automationEnabled decides whether this instance keeps the initial environment value.
		if (!KonyMain.automationEnabled) {
			//Switch to the production environment
			environment = 1;
		}
		// The environment is fixed into the client here, so later changes to the static field do
		// not affect an existing instance.
		Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
	      .setEnvironment(environment)
	      .build();
		paymentsClient =
		        Wallet.getPaymentsClient(KonyMain.getAppContext(), walletOptions);
		// Fresh builders for each instance; getInstance decides when a new instance is made.
		cardRequirementsBuilder = CardRequirements.newBuilder();
		shippingRequirementsBuilder = ShippingAddressRequirements.newBuilder();
		paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
		tokenizationBuilder = PaymentMethodTokenizationParameters.newBuilder();
		transactionInfoBuilder = TransactionInfo.newBuilder();
	}

	/*
	 * Singleton implementation; a new instance is created unless a payment task is pending.
	 */
	public static PaymentsManager getInstance() {
		// Even a completed task that has not yet been cleared keeps the old instance; once
		// reportStatus, onPaymentDataReceived or reset clears it, the next call builds a new one.
		if (pendingPaymentTask == null){
			sharedInstance = new PaymentsManager();
		}	
		return sharedInstance;
	}
	
	 /*
     * Report status of the getPaymentData() call.
     * 
     * @param status:Status of the payment
     * 
     * Internal usage.
     */
    public void reportStatus(int statusCode) {
    	// The code is passed as the only argument. Codes used in this class are 101 and 102 from
    	// summary validation and 103, 104 and 107 from merchant validation.
    	if (this.errorCallback instanceof Function) {
	    	try {
	    		this.errorCallback.executeAsync(new Object[]{statusCode});
		    } catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyPaymentsManager",
						Log.getStackTraceString(e));
		    }
	    }
    	//De-reference the payment data task.
    	pendingPaymentTask = null;
    	// Clearing this makes the next getInstance call create an instance with empty builders.
    	sharedInstance = null;
    }
    
    //Forcibly reset the instance of this class.
    public void reset() {
    	// Clears the same state as reportStatus but calls no callback.
    	pendingPaymentTask = null;
    	sharedInstance = null;
    }
    
    /**
     * 
     * Class used to interface the PaymentData object form the Native context to Lua context. 
     *
     */
    class PaymentDataTable extends JSTable {
    	/**
    	 * Converts fields only when they are read, building a new table on each read of a card or
    	 * address key.
    	 */
    	private PaymentData paymentData = null;
    	PaymentDataTable(PaymentData paymentData) {
    		this.paymentData = paymentData;
    	}

    	/*
    	 * Returns the key from the Native object that is requested by the Lua context
    	 */
    	@Override
		public Object getTable(Object key) {
    		Object result = null;
	        // Interning lets the identity comparisons below match the string constants. A key that
	        // is not a String fails this cast, and an unrecognised key returns null.
	        key = ((String)key).intern();
	        if (key == transactionIdKey) {
	        	result = paymentData.getGoogleTransactionId();
	        }
	        else if (key == paymentTokenKey) {
	        	PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
	        	if (paymentMethodToken != null) {
	        		String token = null;
	        		token = paymentMethodToken.getToken();
	        		result = token;
	        	}
	        }
	        else if (key == selectedCardKey) {
	        	CardInfo cardInfo = paymentData.getCardInfo();
	        	LuaTable selectedCardInfo = null;
	        	if (cardInfo != null) {
	        		selectedCardInfo = new LuaTable();
	        		selectedCardInfo.setTable(cardNetworkKey, cardNetworkMap.get(cardInfo.getCardNetwork()));
	        		int cardClass = cardInfo.getCardClass();
	        		selectedCardInfo.setTable(cardPaymentMethodKey, toKonyMethodType(cardClass));
	        	}
	        	result = selectedCardInfo;
	        }
	        else if (key == shippingAddressKey) {
	        	UserAddress shippingAddress = paymentData.getShippingAddress();
	        	LuaTable shippingAddressInfo = null;
	        	if (shippingAddress != null) {
		        	shippingAddressInfo = new LuaTable();
		        	shippingAddressInfo.setTable(nameKey, shippingAddress.getName());
					shippingAddressInfo.setTable(phoneNumberKey, shippingAddress.getPhoneNumber());
					shippingAddressInfo.setTable(emailKey, shippingAddress.getEmailAddress());
					shippingAddressInfo.setTable(postalCodeKey, shippingAddress.getPostalCode());
					shippingAddressInfo.setTable(countryKey, shippingAddress.getCountryCode());
					shippingAddressInfo.setTable(administrativeAreaKey, shippingAddress.getAdministrativeArea());
					shippingAddressInfo.setTable(localityKey, shippingAddress.getLocality());
					// Joins the five address lines with single spaces and trims the ends; for
					// example, "1 Main St" followed by four empty lines gives "1 Main St". An
					// empty line in the middle leaves a double space inside.
					String area = shippingAddress.getAddress1() + " " + shippingAddress.getAddress2() + " " + shippingAddress.getAddress3() 
							+ " " + shippingAddress.getAddress4() + " " + shippingAddress.getAddress5();
					shippingAddressInfo.setTable(areaKey, area.trim());
					shippingAddressInfo.setTable(sortingCodeKey, shippingAddress.getSortingCode());
					shippingAddressInfo.setTable(companyNameKey, shippingAddress.getCompanyName());
					shippingAddressInfo.setTable(isPostBoxKey, shippingAddress.isPostBox());
	        	}
	        	result = shippingAddressInfo;
	        }
	        else if (key == billingAddressKey) {
	        	// The billing address is read from the card info, not from the payment data
	        	// itself.
	        	CardInfo cardInfo = paymentData.getCardInfo();
	        	UserAddress billingAddress = cardInfo.getBillingAddress();
	        	LuaTable billingAddressInfo = null;
	        	if (billingAddress != null) {
					billingAddressInfo = new LuaTable();
					billingAddressInfo.setTable(nameKey, billingAddress.getName());
					billingAddressInfo.setTable(phoneNumberKey, billingAddress.getPhoneNumber());
					billingAddressInfo.setTable(emailKey, billingAddress.getEmailAddress());
					billingAddressInfo.setTable(postalCodeKey, billingAddress.getPostalCode());
					billingAddressInfo.setTable(countryKey, billingAddress.getCountryCode());
					billingAddressInfo.setTable(administrativeAreaKey, billingAddress.getAdministrativeArea());
					billingAddressInfo.setTable(localityKey, billingAddress.getLocality());
					String area = billingAddress.getAddress1() + " " + billingAddress.getAddress2() + " " + billingAddress.getAddress3() 
							+ " " + billingAddress.getAddress4() + " " + billingAddress.getAddress5();
					billingAddressInfo.setTable(areaKey, area.trim());
					billingAddressInfo.setTable(sortingCodeKey, billingAddress.getSortingCode());
					billingAddressInfo.setTable(companyNameKey, billingAddress.getCompanyName());
					billingAddressInfo.setTable(isPostBoxKey, billingAddress.isPostBox());
	        	}
	        	result = billingAddressInfo;
	        }
	        return result;
	    }	
    }
	/**
	 * Report a successful result of the getPaymentData() call.
	 */
	public void onPaymentDataReceived(PaymentData paymentData) {
		// Logs any exception from creating the wrapper or scheduling the callback, then always
		// clears the pending task and instance so a new request can start.
		try {
		if (this.successCallback instanceof Function) {
			PaymentDataTable pDataInfo = new PaymentDataTable(paymentData);
			this.successCallback.executeAsync(new Object[]{pDataInfo});
		}
		}
		catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyPaymentsManager",
					Log.getStackTraceString(e));
		}
    	pendingPaymentTask = null;
    	sharedInstance = null;
	}

	public void isReadyToPay(final Function callBack, final LuaTable paymentInfo) {
		// A call made while a check is running is dropped along with its callback; readyCallback
		// is replaced only once the earlier task has completed.
		if ((readyToPayTask != null) && (!readyToPayTask.isComplete())) {
			return;
		}

		readyCallback = callBack;

		IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
		// With no table, only the two default methods are sent and no networks are set.
		if (null != paymentInfo) {
			//With payment info given, an existing payment method is required.
			request.setExistingPaymentMethodRequired(true);
			Object paymentMethodTypeObject = paymentInfo.getTable(paymentMethodTypeKey);
			LuaTable paymentMethodTypeList = null;
			if (paymentMethodTypeObject instanceof LuaTable) {
				paymentMethodTypeList = (LuaTable) paymentMethodTypeObject;
				// An empty list adds no methods, because the defaults are used only when the value
				// is not a table.
				for (Object arrayElement: paymentMethodTypeList.list) {
					if (arrayElement instanceof Double) {
						int constantValue = ((Double)arrayElement).intValue();
						constantValue = toNativeConstant(constantValue);
						request.addAllowedPaymentMethod(constantValue);
					}
				}
			} else {
				//If none of them are listed, then add the default payment methods
				request.addAllowedPaymentMethod(2);
	        	request.addAllowedPaymentMethod(1);
			}

			//Add supported card network to the request
			LuaTable paymentCardNetworksList = null;
			Object paymentCardNetworksListObject = paymentInfo.getTable(paymentCardNetworksKey);
			// As with methods, the default networks apply only when the value is not a table.
			if (paymentCardNetworksListObject instanceof LuaTable) {
				paymentCardNetworksList = (LuaTable) paymentCardNetworksListObject;
				for (Object arrayElement: paymentCardNetworksList.list) {
					if (arrayElement instanceof Double) {
						int constantValue = ((Double)arrayElement).intValue();
						constantValue = toNativeConstant(constantValue);
						request.addAllowedCardNetwork(constantValue);
					}
				}
			}
			else {
				//If none of them are listed, then add the default card networks
				request.addAllowedCardNetwork(4);
				request.addAllowedCardNetwork(5);
				request.addAllowedCardNetwork(2);
				request.addAllowedCardNetwork(1);
			}
		} else {
			request.addAllowedPaymentMethod(2);
        	request.addAllowedPaymentMethod(1);
		}
		
		// The task result is delivered to onComplete on this instance.
		readyToPayTask = paymentsClient.isReadyToPay(request.build());
		readyToPayTask.addOnCompleteListener(this);
	}
	
	@Override
	public void onComplete(@NonNull Task task) {
		try {
			// getResult rethrows a failed check as ApiException, which is printed and skips the
			// callback; in every case the callback is cleared afterwards.
			Boolean result = (Boolean) task.getResult(ApiException.class);
			if (this.readyCallback instanceof Function) {
				this.readyCallback.executeAsync(new Object[]{result});	
			}
		} catch (ApiException exception) {
			exception.printStackTrace();
		}
		catch (Throwable t) {
			KonyApplication.getLogger().log(2, "KonyPaymentsManager",
					Log.getStackTraceString(t));
		}
			this.readyCallback = null;
	}
	
	public void getPaymentData3(final Object paymentRequest, final Object successObject, final Object errorObject) {
		// Initialize and build the payment request object.
		// An existing call may still be waiting for its response.
        if ((pendingPaymentTask != null) && (!pendingPaymentTask.isComplete())) {
        	// The call is ignored before any callback is stored, so the earlier callbacks stay in
        	// place and nothing is reported to the new ones.
        	KonyApplication.getLogger().log(0, "KonyPaymentsManager","New getPaymentData() cannot be processed, previous getPaymentData() task is not yet completed ");
            return;
        }
        if (successObject instanceof Function) {
        	this.successCallback = (Function) successObject;
        }
        else {
			// Thrown before the request is read, so no task starts and the error callback is not
			// called.
			throw new LuaError(101, "Error",
					"Invalid type of arguments to getPaymentData()");
        }
        // When errorObject is not a Function, errorCallback keeps the value from an earlier call.
        if (errorObject instanceof Function) {
        	this.errorCallback = (Function) errorObject;
        }
                
         // A request that is not a LuaTable starts nothing and reports nothing.
         if (paymentRequest instanceof LuaTable) {
        	 final LuaTable paymentRequestTable = (LuaTable)paymentRequest;
             PaymentDataRequest request = buildPaymentDataRequest(paymentRequestTable);
             if (request instanceof PaymentDataRequest) {            
            	 // Stored before resolving so getInstance keeps this instance until a result
            	 // arrives; 991 is the request code the resulting activity result carries.
            	 pendingPaymentTask = paymentsClient.loadPaymentData(request);
            	 // Resolve the task, showing the Google Pay dialog
                 AutoResolveHelper.resolveTask(
                         pendingPaymentTask, KonyMain.getActContext(), 991);
             }
         }
		
	}
}
