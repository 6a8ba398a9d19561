/*
 * Counts the calendar days between two epoch-millisecond times in the default time zone.
 */
package com.syneto.daystory.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 求两个日期相差的天数
     * @param before
     * @param after
     * @return
     * @throws ParseException
     */
    public static long daysBetween(long before,long after) throws ParseException {

        Date beforeDate=new Date(before);
        Date afterDate=new Date(after);

        // Formatting to a date and parsing it back truncates each time to local midnight, so 23:00
        // on one day and 01:00 on the next give 1. Rounding absorbs 23- or 25-hour days at
        // daylight-saving changes.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        String beginTime=format.format(beforeDate);
        String endTime=format.format(afterDate);
        System.out.println(beginTime);
        System.out.println(endTime);
        Date beginDate=format.parse(beginTime);
        Date endDate= format.parse(endTime);
        long day=Math.round((endDate.getTime()-beginDate.getTime())/(24*60*60*1000.0));

        return day;
    }
}
