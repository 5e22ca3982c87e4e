package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/**
 * Carries an avgScore held as text, beside three int totals for weekly and monthly periods.
 */
public class HostIncome implements Serializable {

    public String avgScore;
    public int lastWeek;
    public int thisMonth;
    public int thisWeek;

}
