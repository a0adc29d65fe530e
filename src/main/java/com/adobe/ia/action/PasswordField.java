/*
 * Checks password complexity: at least eight characters, including a digit, an uppercase letter, a
 * lowercase letter and one symbol from a fixed set.
 */
package com.adobe.ia.action;

public class PasswordField{
    public static boolean isPasswordComplex(String ruleString){
        if(ruleString.length() < 8)
            return false;
        boolean digit = false;
        boolean uc = false;
        boolean lc = false;
        boolean specialchar = false;
        // Despite its name, this is a plain set of symbols matched with contains, not a regular
        // expression.
        String regex = "~!$%^&*()_=,./;[]{}|-@#";
        for(char c : ruleString.toCharArray()) {
            Character ch = c;
            if (!digit)
                digit = Character.isDigit(ch);
            if (!uc)
                uc = Character.isUpperCase(ch);
            if (!lc)
                lc = Character.isLowerCase(ch);
            if (!specialchar)
                specialchar = regex.contains(ch + "");
            // Returns as soon as all four kinds are seen, so "Abcdefg1!" returns true at its last
            // character.
            if (digit && uc && lc && specialchar) {
                return true;
            }
        }
        return false;
    }
}
