/*
 * Computes a whole-year age from the eight birth-date digits at positions 6 to 13 of an identity
 * number, compared with the device's current date. calculateAge only checks the length and cuts
 * out those digits, then hands them to calculateAgeFromBirthDate, which parses and compares them;
 * either step returns -1 on bad input.
 */
package com.meta.android.mpg.mix.device;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 根据用户身份证号码推算用户年龄计算类
 */
public class AgeCalculator {
    /**
     * 根据身份证号码中的出生日期，计算年龄
     *
     * @param identityID 用户身份证号码
     * @return -1代表输入异常，其它代表合法的年龄
     */
    public static int calculateAge(String identityID) {
        // Anything shorter than 14 characters cannot hold the birth-date slice, so it is rejected
        // here before substring would throw.
        if (TextUtils.isEmpty(identityID) || identityID.length() < 14) {
            // 不符合规则的身份证号
            return -1;
        }

        // 直接从身份证号里拿出年月日(8位)
        String birthDate = identityID.substring(6, 14);
        return calculateAgeFromBirthDate(birthDate);
    }

    /**
     * 根据生日和当前时间计算年龄
     *
     * @param birthDate 生日字符串，例如：20150603
     * @return 年龄，解析失败时为-1
     */
    private static int calculateAgeFromBirthDate(String birthDate) {
        // A SimpleDateFormat is lenient by default, so out-of-range digits such as month 13 roll
        // over into the next year instead of failing to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int age;
        try {
            // 出生日期
            Date birthDay = sdf.parse(birthDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthDay);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH) + 1; // Calendar月份是从0开始
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

            // 当前日期
            cal = Calendar.getInstance();
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH) + 1; // Calendar月份是从0开始
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

            int monthDiff = monthNow - monthBirth;
            int dayOfMonthDiff = dayOfMonthNow - dayOfMonthBirth;
            // 一年内的某月存在小于出生月，或者在出生月但是天数不够，认为没达到周岁，减1年年龄
            age = Math.max(yearNow - yearBirth, 0);
            if (monthDiff < 0 || (monthDiff == 0 && dayOfMonthDiff < 0)) {
                age -= 1;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            age = -1;
        }

        return age;
    }
}
