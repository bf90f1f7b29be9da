package com.renrolix.sdk;

class ValidateUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * An 18-character resident ID: 17 digits and a check character (GB 11643), X in either case.
     */
    public static boolean isIdCard(String idCode) {
        if (idCode == null || !idCode.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (idCode.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCode.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
