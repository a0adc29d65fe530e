/*
 * Runnable that animates the installer progress bar on its own thread until stopProgressThread is
 * called. Every 100 ms it also shows StaticVars.CURRENT_LOG_MESSAGE as the status text. It drives
 * the installer proxy if one was given, otherwise the uninstaller proxy.
 */
package com.adobe.ia.action;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ProgressAccess;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ProgressbarStep implements Runnable {
    InstallerProxy ip = null;
    UninstallerProxy uip = null;
    Boolean isRunning = true;
    public ProgressbarStep(InstallerProxy ip) {
        this.ip = ip;
    }

    public ProgressbarStep(UninstallerProxy uip) {
        this.uip = uip;
    }

    private void showProgress(ProgressAccess progressAccess){
        progressAccess.setProgressPercentage(0);
        int i = 1;int progressPercentage = 1;
        while(isRunning){
            i++;
            progressAccess.setProgressPercentage(progressPercentage);
            progressAccess.setProgressStatusText(StaticVars.CURRENT_LOG_MESSAGE);
            // The counter advances every 100 ms, so the percentage rises by one about once a
            // second; after 60 s the bar shows about 61%.
            if(i%10==0)
                progressPercentage++;
            try {
                // An interrupt does not end the loop; only stopProgressThread does.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        isRunning = true;
        if(ip != null)
            showProgress(ip);
        else if(uip != null)
            showProgress(uip);
    }
    public void stopProgressThread(){
        isRunning = false;
    }
}
