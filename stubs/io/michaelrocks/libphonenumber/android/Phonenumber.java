// Stand-in for libphonenumber-android's Phonenumber.PhoneNumber (library not served here), the type
// CountryCodePicker.getPhoneNumber() hands back: a country calling code and a national number.
package io.michaelrocks.libphonenumber.android;

public final class Phonenumber {
    private Phonenumber() {
    }

    public static class PhoneNumber {
        private final int countryCode;
        private final long nationalNumber;

        public PhoneNumber(int countryCode, long nationalNumber) {
            this.countryCode = countryCode;
            this.nationalNumber = nationalNumber;
        }

        public int getCountryCode() {
            return countryCode;
        }

        public long getNationalNumber() {
            return nationalNumber;
        }
    }
}
