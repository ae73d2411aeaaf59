/*
 * Pairs a Calendar with an int count in a mutable holder; the Calendar reference is stored as
 * given, so later changes to that Calendar show through getCalendar.
 */
package com.dalriro.jsxpro.object;

import java.util.Calendar;

public class DailyCounterObject {

    public DailyCounterObject(Calendar calendar, int counter) {
        this.calendar = calendar;
        this.counter = counter;
    }
    Calendar calendar;
    int counter;

    public Calendar getCalendar() {
        return calendar;
    }

    public int getCounter() {
        return counter;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
