// Part of the Google Pay (Wallet API v1) stand-in: the address type of
// com.google.android.gms:play-services-identity, which is not served with these classes.
package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

/**
 * Holds an address whose five lines are padded with empty strings; in this stub the sorting code
 * and company name are always empty and isPostBox always false, while Play services' class reports
 * the address's own values.
 */
public final class UserAddress implements Serializable {
    private final String name;
    private final String[] lines;
    private final String locality;
    private final String administrativeArea;
    private final String countryCode;
    private final String postalCode;
    private final String phoneNumber;
    private final String emailAddress;

    public UserAddress(String name, String[] lines, String locality, String administrativeArea, String countryCode,
                       String postalCode, String phoneNumber, String emailAddress) {
        this.name = name;
        this.lines = new String[5];
        for (int i = 0; i < 5; i++) {
            this.lines[i] = lines != null && i < lines.length ? lines[i] : "";
        }
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
    }

    public String getName() { return name; }
    public String getAddress1() { return lines[0]; }
    public String getAddress2() { return lines[1]; }
    public String getAddress3() { return lines[2]; }
    public String getAddress4() { return lines[3]; }
    public String getAddress5() { return lines[4]; }
    public String getLocality() { return locality; }
    public String getAdministrativeArea() { return administrativeArea; }
    public String getCountryCode() { return countryCode; }
    public String getPostalCode() { return postalCode; }
    public String getSortingCode() { return ""; }
    public String getCompanyName() { return ""; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getEmailAddress() { return emailAddress; }
    public boolean isPostBox() { return false; }
}
