/*
 * Derives a numeric app id from an encoded string by dropping its last three characters, keeping
 * only the digits, taking every other digit, then subtracting 3 and dividing by 5.
 */
package com.soldano.report.toutiao;

import android.text.TextUtils;

class DecryptUtil {

    /**
     * Example: "a1b2c3d4XYZ" becomes "a1b2c3d4", then "1234", then "13", and (13 - 3) / 5 gives
     * "2", with integer division dropping any remainder. Input shorter than three characters
     * throws from substring, and a digit string that is too long for an int makes parseInt throw.
     */
    protected static String decrypt(String str){
        // 去掉末尾3个字符
        String encrypted = str.substring(0, str.length() - 3);
        // 只保留数字
        String numberText = getNumberText(encrypted);
        // 隔一位取一个数字
        String result = getJumpNumberText(numberText);
        // 减3后除以5得到appId
        return String.valueOf((Integer.parseInt(result) - 3) / 5);
    }

    private static String getNumberText(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new RuntimeException("参数str不能为空");
        }

        StringBuilder numberText = new StringBuilder("");
        String[] chars = str.split("");
        // On some Java versions split("") yields a leading empty element, which the isEmpty check
        // skips.
        for (String string : chars) {
            if (!TextUtils.isEmpty(string) && TextUtils.isDigitsOnly(string)) {
                numberText.append(string);
            }
        }
        return numberText.toString();
    }

    private static String getJumpNumberText(String numberText) {
        StringBuilder jumpText = new StringBuilder();
        // Keeps the digits at indexes 0, 2, 4 and so on, so "12345" yields "135".
        for (int i = 0; i < numberText.length(); i += 2) {
            jumpText.append(numberText.charAt(i));
        }
        return jumpText.toString();
    }
}
