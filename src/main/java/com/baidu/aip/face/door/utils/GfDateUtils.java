/*
 * Compares yyyy-MM-dd strings as midnight in the default time zone, either with each other or with
 * the current time. isExpired counts today's date as past once midnight has gone by.
 * isDateOneBigger is false for equal dates, while isDate2Bigger is true for them.
 */
package com.baidu.aip.face.door.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GfDateUtils {

    /** 判断是否过期，日期格式 yyyy-MM-dd
     * @return 日期早于当前时间时返回 true */
    public static boolean isExpired(String ymd){
        Date date1 = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = formatter.parse(ymd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed date is midnight, so for today's date the result is true for the whole day.
        return date1.getTime() < new Date().getTime() ;
    }

    /**
     * 日期大小比较
     * @return DATE1 晚于 DATE2 时返回 true
     */
    public static boolean isDateOneBigger(String DATE1, String DATE2) {
        Date d1 = null ;  // 都要赋值 null，否则报错
        Date d2 = null ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d1 = sdf.parse(DATE1);
            d2 = sdf.parse(DATE2);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        // This is a strict comparison, so two equal dates give false.
        return d1.getTime() > d2.getTime() ;
    }
    public static boolean isDate2Bigger(String DATE1, String DATE2) {
        Date d1 = null ;  // 都要赋值 null，否则报错
        Date d2 = null ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d1 = sdf.parse(DATE1);
            d2 = sdf.parse(DATE2);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        // Equal dates give true here, which is the mirror of isDateOneBigger.
        return d1.getTime() <= d2.getTime(); // DATE2 不早于 DATE1 时返回 true
    }

    public static long getTime() {
        // Returns the current time in milliseconds since the epoch.
        return new Date().getTime() ;
    }
}
