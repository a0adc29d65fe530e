/*
 * Rule that returns true when $PORT_TO_CHECK$ is not all digits or lies outside 1..65535, so
 * "8500" gives false and "0" gives true.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.CustomCodeRule;

public class PortValidator extends CustomCodeRule {

    public boolean evaluateRule(){
        String port = ruleProxy.substitute("$PORT_TO_CHECK$");
        String regex = "\\d+";
        if(port.matches(regex)){
            int intPort = Integer.parseInt(port);
            if(intPort >=1 && intPort <= 65535)
                return false;
            else
                return true;
        }
        else return true;
    }
}
