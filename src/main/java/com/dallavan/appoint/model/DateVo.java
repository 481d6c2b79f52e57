/*
 * Holds one schedule day in public fields. The getters build display strings by reparsing date
 * with DateUtils.dateFormat as the input pattern.
 */
package com.dallavan.appoint.model;

import com.dallavan.baselib.util.DateUtils;

/**
 * One day of the schedule cycle (listScheduleCycle): date "yyyy-MM-dd" and its weekday. The
 * half-day schedules and the selection are set on the client.
 */
public class DateVo {
    public String date;
    public String weekOfDay;
    public boolean isSelected;
    /**
     * Both half-day fields stay null until the client assigns them.
     */
    public SchedulesVo morningSchedules;
    public SchedulesVo afternoonSchedules;

    /**
     * "05-06" for 2020-05-06.
     */
    public String getMonthDay() {
        return DateUtils.convertDatePattern(date, DateUtils.dateFormat, "MM-dd");
    }

    public String getWeek() {
        // Returned exactly as received, with no conversion.
        return weekOfDay;
    }

    /**
     * The day of the month, "06" for 2020-05-06.
     */
    public String getDay() {
        return DateUtils.convertDatePattern(date, DateUtils.dateFormat, "dd");
    }
}
