/*
 * Turns a money amount into capital Chinese numerals. number2CNMontrayUnit rounds to whole fen and
 * splits them into yuan, jiao and fen digits. integerToCN writes the yuan in four-digit groups
 * from the highest group down, calling groupToCN for each group's digits and inserting 零 where
 * zeros are skipped.
 */
package com.teldetro.wwtpos.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额转中文大写。
 */
public class NumberToCN {

    private static final char[] CN_NUMBERS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static final String[] CN_DIGIT_UNITS = {"", "拾", "佰", "仟"};
    private static final String[] CN_GROUP_UNITS = {"", "万", "亿", "万亿"};

    /**
     * The amount, rounded half-up to fen, in capital money words: 1001.5 gives
     * "壹仟零壹元伍角整", 0.29 gives "贰角玖分", 0 gives "零元整".
     */
    public static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
        // For example, 12.345 rounds to 12.35 and becomes 1235 fen.
        long fen = numberOfMoney.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        if (fen == 0) {
            return "零元整";
        }
        StringBuilder sb = new StringBuilder();
        // The sign is written once, and everything after works on the absolute value.
        if (fen < 0) {
            sb.append('负');
            fen = -fen;
        }
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int fenDigit = (int) (fen % 10);
        if (yuan > 0) {
            sb.append(integerToCN(yuan)).append('元');
        }
        if (jiao == 0 && fenDigit == 0) {
            sb.append('整');
        } else {
            if (jiao > 0) {
                sb.append(CN_NUMBERS[jiao]).append('角');
            } else if (yuan > 0) {
                sb.append('零');
            }
            if (fenDigit > 0) {
                sb.append(CN_NUMBERS[fenDigit]).append('分');
            } else {
                sb.append('整');
            }
        }
        return sb.toString();
    }

    private static String integerToCN(long number) {
        StringBuilder sb = new StringBuilder();
        boolean needZero = false;
        for (int group = CN_GROUP_UNITS.length - 1; group >= 0; group--) {
            // value holds this group's four digits; for 10001, group 1 is 1 and group 0 is 1.
            int value = (int) (number / pow10000(group) % 10000);
            if (value == 0) {
                // A zero group only marks a pending 零 once a higher group has been written, so
                // leading zero groups add nothing.
                needZero = sb.length() > 0;
                continue;
            }
            // A group under 1000 that follows a written group begins with a zero digit, so 10001
            // gives "壹万零壹".
            if (sb.length() > 0 && (needZero || value < 1000)) {
                sb.append('零');
            }
            sb.append(groupToCN(value)).append(CN_GROUP_UNITS[group]);
            needZero = false;
        }
        return sb.toString();
    }

    private static long pow10000(int group) {
        long result = 1;
        for (int i = 0; i < group; i++) {
            result *= 10000;
        }
        return result;
    }

    /**
     * value is 1..9999; leading zeros give no words, inner zeros give one 零.
     */
    private static String groupToCN(int value) {
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        for (int digit = 3; digit >= 0; digit--) {
            int d = value / (int) Math.pow(10, digit) % 10;
            if (d == 0) {
                // A pending 零 is set only after a written digit and is dropped if no nonzero digit
                // follows, so 10 gives "壹拾" and 1001 gives "壹仟零壹".
                pendingZero = sb.length() > 0;
            } else {
                if (pendingZero) {
                    sb.append('零');
                }
                sb.append(CN_NUMBERS[d]).append(CN_DIGIT_UNITS[digit]);
                pendingZero = false;
            }
        }
        return sb.toString();
    }
}
