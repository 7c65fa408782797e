/*
 * Static helpers: isValid matches the address against EMAIL, and generateRandom draws each
 * character uniformly from the 62 in CHARS using SecureRandom.
 */
package app.util;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Checks an e-mail address's form, and makes random strings of letters and digits.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static String generateRandom(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
