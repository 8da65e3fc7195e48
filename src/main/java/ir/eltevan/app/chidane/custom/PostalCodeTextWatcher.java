package ir.eltevan.app.chidane.custom;

/**
 * Keeps a postal code field to 10 Latin digits.
 */
public class PostalCodeTextWatcher extends PhoneNumberTextWatcher {

    public PostalCodeTextWatcher() {
        // Filtering is the same as for phone fields, but capped at 10 digits.
        maxLength = 10;
    }
}
