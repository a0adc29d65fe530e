/*
 * Rule that returns true when $PASSWORD$ fails PasswordField's complexity check, so "password"
 * gives true.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodeRule;

public class ValidatePassword extends CustomCodeRule {
    public boolean evaluateRule(){
        String password = ruleProxy.substitute("$PASSWORD$");
        return !PasswordField.isPasswordComplex(password);
    }
}
