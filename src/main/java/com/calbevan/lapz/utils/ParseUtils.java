/*
 * Replaces the Parse text "i/o failure", in any letter case, with a network hint; any other text,
 * or null, passes through unchanged.
 */
package com.calbevan.lapz.utils;

public class ParseUtils {

    public static String transformError(String errorDescription){
        if("i/o failure".equalsIgnoreCase(errorDescription)){
            return "Communication error! Please check your network and try again.";
        }else{
            return errorDescription;
        }
    }
}
