package app.wifi;

import java.math.BigInteger;
import java.security.SecureRandom;

public class PasswordGenerator {

    private static final SecureRandom random = new SecureRandom();

    /**
     * Joins five base-36 strings of 128 random bits, each at most 25 characters and shorter when
     * leading digits are zero. length must fit the joined string or substring throws.
     */
    public static String generateKey(int length, int type) {
        String randomString = "";
        for (int i = 0; i < 5; i++) {
            randomString += getKey();
        }
        String key = "";
        switch (type) {
            case 0:
                key = randomString.substring(0, length).toUpperCase();
                break;
            case 1:
                // mixCase keeps the length, so cutting afterwards still yields length characters.
                key = mixCase(randomString).substring(0, length);
                break;
            default:
                key = randomString.substring(0, length).toUpperCase();
        }
        return key;
    }

    private static String getKey() {
        return new BigInteger(128, random).toString(36);
    }

    /**
     * Upper-cases the characters at even positions and replaces a character
     * with a symbol at random intervals.
     */
    private static String mixCase(String randomString) {
        String symbols = "@|%./\\:=-+_#";
        String result = "";
        int symbolIndex = randomIndex();
        for (int i = 0, j = 0; i < randomString.length(); i++, j++) {
            // j counts characters since the last symbol. When it reaches symbolIndex, this
            // character becomes the symbol at that index.
            if (j == symbolIndex) {
                result += symbols.charAt(symbolIndex);
                symbolIndex = randomIndex();
                j = -1;
            } else if (i % 2 == 0) {
                result += String.valueOf(randomString.charAt(i)).toUpperCase();
            } else {
                result += randomString.charAt(i);
            }
        }
        return result;
    }

    /**
     * Returns an index in [0, 12), one per symbol in symbols.
     */
    private static int randomIndex() {
        String symbols = "@|%./\\:=-+_#";
        int index = 0;
        for (int i = 0; i < 5; i++) {
            index = random.nextInt(symbols.length());
        }
        return index;
    }
}
