/*
 * Filters one keystroke in an amount field. Given the current text and the new input, it returns
 * the input to accept, a replacement to insert, or an empty string to reject it. Accepted text
 * holds digits with at most one point, at most two decimals, and a value no greater than
 * 9999999.99.
 */
package com.teldetro.wwtpos.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    /**
     * sourceText must be non-null, because contains is called on it directly.
     */
    public static String checkNum(String sourceText,String inputa){

        Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

        final double MAX_VALUE = 9999999.99;// 最大输入框的值
        final int POINTER_LENGTH = 2;// 小数点后的位数
        final String POINTER =".";
        final String ZERO = "0";

        if (TextUtils.isEmpty(inputa)){
            return "";
        }
        Matcher matcher = mPattern.matcher(inputa);
        // The pattern only admits digits and points, and both branches reject anything else before
        // looking at positions.
        if(sourceText.contains(POINTER)){
            if(!matcher.matches()){
                return "";
            }else{
                if(POINTER.equals(inputa)){ //已经有小数点的不能再输入小数点
                    return "";
                }
            }
            // length counts the point and the digits after it: for "12.3" it is 2, so a second
            // decimal is accepted; for "12.34" it is 3, so input is rejected.
            int index = sourceText.indexOf(POINTER);
            int length = sourceText.length()-index;//小数点及其后的位数长度
            if (length > POINTER_LENGTH) {
                return "";
            }

        }else{
            if(!matcher.matches()){
                return "";
            }else{
                // A point typed into an empty field is replaced by "0.", so the field never starts
                // with a bare point.
                if(POINTER.equals(inputa) &&TextUtils.isEmpty(sourceText)){ // 空字符串的时候点不能被作为输入
                    inputa="0."; //0.加上后面你输入的值,所以将这里设置为"0."
                    return inputa;
                }else if(!POINTER.equals(inputa)&&ZERO.equals(sourceText)){ //第一个为0的时候只能继续输入小数点
                    return "";
                }
            }
        }
        // The check uses the combined text: "9999999" plus "1" parses as 99999991, which exceeds
        // the maximum and is rejected.
        double sumText = Double.parseDouble(sourceText + inputa);
        if(sumText > MAX_VALUE){
            return "";
        }else{
            LogUtils.i("inputa = " + inputa);
        }

        return inputa;

    }
}
