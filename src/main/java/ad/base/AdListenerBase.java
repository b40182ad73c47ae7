/*
 * Holds the position and the reporting switch that listener subclasses use when they send
 * statistics. The no-argument constructor leaves reporting off.
 */
package ad.base;

import app.ad.model.AdPosition;

public class AdListenerBase {
    protected boolean reportEnabled;
    protected AdPosition position;

    public AdListenerBase(){

    }

    public AdListenerBase(boolean reportEnabled){
        this.reportEnabled=reportEnabled;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

}
