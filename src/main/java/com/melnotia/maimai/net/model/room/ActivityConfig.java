/*
 * Carries the Ramadan event flag; isRamadanOpen treats only the value 1 as open.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class ActivityConfig implements Serializable {
    /*Ramadan event toggle: 1=open*/
    public int ramadan;

    public boolean isRamadanOpen(){
        return  ramadan == 1;
    }
}
