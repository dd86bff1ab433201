/*
 * Estimates sunrise and sunset clock times for a date and location, and answers whether the
 * current time is night. computeSunrise and computeSunset count days since 2000 and derive solar
 * angles in degrees from that count. Each then refines an estimate by recursion until two
 * successive values differ by less than ITERATION_TOLERANCE, and stores the hour and minute in
 * static fields. isNightTime compares the device clock with those fields, so both compute methods
 * must run first, and every caller shares the same fields.
 */
package unnamed;

import java.util.Calendar;

/**
 * 日出日落时间计算。
 */
public final class SolarCalculator {
    /**
     * Indexed by month minus one in dayOfYear.
     */
    static int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    static int[] DAYS_IN_LEAP_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    static double SUNRISE_ZENITH = -0.833;
    static int LEAP_CENTURY_DIVISOR = 400;
    static int CENTURY_DIVISOR = 100;
    static int LEAP_CYCLE = 4;
    static int BASE_YEAR = 2000;
    /**
     * Recursion in both iterate methods stops once successive estimates differ by less than this
     * value.
     */
    static double ITERATION_TOLERANCE = 0.1;
    /**
     * Used as the starting estimate and as the first time term in both compute methods.
     */
    static double DEFAULT_LONGITUDE = 180.0;

    // -1 表示尚未计算
    static  int sunriseHour = -1;
    /**
     * The sunrise fields are written only by computeSunrise, and the sunset fields only by
     * computeSunset.
     */
    static  int sunriseMinute = -1;
    static  int sunsetHour = -1;
    static  int sunsetMinute = -1;
    // 计算平太阳的黄赤经(单位:角度)
    private static double meanLongitude(double t) {
        // Linear in t; for example, t = 0 gives 280.46.
        return 280.46 + 36000.77 * t;
    }

    // 计算地月系统的质心在黄道上的黄经(单位:角度)
    private static double centerCorrectedLongitude(double l0, double m) {
        // Adds two sine terms of the mean anomaly m to l0, converting m from degrees to radians
        // first.
        return l0
                + 1.915 * Math.sin(m * Math.PI / 180)
                + .02 * Math.sin(2 * m * Math.PI / 180);
    }
    // 计算太阳的视赤经(单位:角度)
    private static double apparentRightAscension(double l, double m, double c) {
        return l - 180
                - 1.915 * Math.sin(m * Math.PI / 180)
                - .02 * Math.sin(2 * m * Math.PI / 180) + 2.466
                * Math.sin(c * 2 * Math.PI / 180) - .053
                * Math.sin(c * 4 * Math.PI / 180);
    }
    // 用时角修正日出时刻
    private static double subtractSunriseTerms(double e, double m,
                                               double c, double h) {
        // The sunrise form subtracts h, while subtractSunsetTerms adds it.
        return e - (m + c + h);
    }
    // 迭代计算太阳升起时角
    private static double iterateSunriseTime(double e, double e0,
                                             double longitude, double latitude,
                                             int year, int month, int day) {
        // Each round recomputes the day's angles with the current estimate e, keeps e as e0 and
        // derives a new e, then recurses until the difference falls below ITERATION_TOLERANCE. A
        // NaN estimate ends the recursion because any comparison with NaN is false.
        if (Math.abs(e - e0) >= ITERATION_TOLERANCE) {
            double m = meanAnomaly(julianCentury(dayOfYear(year, month, day), e));
            double c = centerCorrectedLongitude(meanLongitude(julianCentury(
                    dayOfYear(year, month, day), e)), m);
            double a = apparentRightAscension(e, m, c);
            double w = obliquity(julianCentury(dayOfYear(year, month, day), e));
            double d = sunDeclination(w,c);
            double h = hourAngle(SUNRISE_ZENITH, latitude, d);
            e0 = e;
            e = subtractSunriseTerms(e, a, longitude,h);
            e = iterateSunriseTime(e,e0,longitude,latitude,year,month,day);
        }
        return e;
    }
    // 自2000年起累计的天数
    private static int dayOfYear(int year, int month, int day) {
        // Adds the whole years from BASE_YEAR up to year, then the months before month, then day.
        // For example, 1 March 2001 gives 366 + 31 + 28 + 1 = 426. For years before 2000 the year
        // loop adds nothing.
        int days = 0;
        for (int i = BASE_YEAR; i < year; i++) {
            if (isLeapYear(i)) {
                days += 366;
            } else {
                days += 365;
            }
        }
        if (isLeapYear(year)) {
            for (int i = 0; i < month - 1; i++) {
                days += DAYS_IN_LEAP_MONTH[i];
            }
        } else {
            for (int i = 0; i < month - 1; i++) {
                days += DAYS_IN_MONTH[i];
            }
        }
        return days + day;
    }

    private static double julianCentury(int d, double e) {
        // The day count plus e/360, divided by 36525; for example, d = 426 and e = 180 give 426.5
        // / 36525.
        return (d + e / 360) / 36525;
    }

    private static boolean isLeapYear(int year) {
        // For example, 2000 and 2024 are leap years, but 1900 is not.
        return year % LEAP_CENTURY_DIVISOR == 0 ||
                year % CENTURY_DIVISOR != 0 && year % LEAP_CYCLE == 0;
    }
    // 计算太阳的平近点角(单位:角度)
    private static double meanAnomaly(double t) {//计算太阳的平近点角
        return 357.528 + 35999.05 * t;
    }

    //计算太阳的黄赤交角
    private static double obliquity( double t) {
        return 23.4393 - 0.013 * t;
    }
    //计算太阳的赤纬(sin x=sin w*sin c)
    private static double sunDeclination(double w, double c) {
        // Takes angles in degrees and returns the declination in degrees, like the other helpers.
        return Math.asin(Math.sin(w * 0.017453292519943295) * Math.sin(c * 0.017453292519943295)) * 57.29577951308232;
    }
    //计算(太阳，观察者)拥有给定半径的圆形的时角
    private static double hourAngle(double zenith, double latitude, double solarDeclination) {
        // Math.acos returns NaN when the ratio lies outside -1..1, and that NaN flows on into the
        // estimate.
        return Math.acos((Math.sin(zenith * Math.PI / 180) - Math.sin(latitude * Math.PI / 180) *
                Math.sin(solarDeclination * Math.PI / 180)) / (Math.cos(latitude * Math.PI / 180) *
                Math.cos(solarDeclination * Math.PI / 180))) * 57.29577951308232;
    }

    private static double subtractSunsetTerms(double e, double m,
                                              double c, double h) {
        return e - (m + c - h);
    }
    // 迭代计算太阳降落时角
    private static double iterateSunsetTime(double e, double e0,
                                            double longitude, double latitude,
                                            int year, int month, int day) {
        // The same recursion as iterateSunriseTime, built on subtractSunsetTerms and using the
        // same zenith constant.
        if (Math.abs(e - e0) >= ITERATION_TOLERANCE) {
            double m = meanAnomaly(julianCentury(dayOfYear(year, month, day), e));
            double c = centerCorrectedLongitude(meanLongitude(julianCentury(
                    dayOfYear(year, month, day), e)), m);
            double a = apparentRightAscension(e, m, c);
            double w = obliquity(julianCentury(dayOfYear(year, month, day), e));
            double d = sunDeclination(w,c);
            double h = hourAngle(SUNRISE_ZENITH, latitude, d);
            e0 = e;
            e = subtractSunsetTerms(e, a, longitude,h);
            e = iterateSunsetTime(e,e0,longitude,latitude,year,month,day);
        }
        return e;
    }

    /**
     * Starts from DEFAULT_LONGITUDE as both the time term and the previous estimate. The final
     * estimate is divided by 15 and shifted by a fixed 8 hours, and the fraction becomes whole
     * minutes. For example, e = -22.5 gives -1.5 + 8 = 6.5, which is 6:30. A NaN estimate gives
     * 0:00 because casting NaN to int yields 0.
     */
    public static void computeSunrise(int year, int month, int day, double latitude, double longitude) {
        int days = dayOfYear(year, month, day);
        double century = julianCentury(days, DEFAULT_LONGITUDE);
        double m = meanAnomaly(century);
        double c = centerCorrectedLongitude(meanLongitude(century), m);
        double a = apparentRightAscension(DEFAULT_LONGITUDE, m, c);
        double w = obliquity(century);
        double d = sunDeclination(w,c);
        double h = hourAngle(SUNRISE_ZENITH, latitude, d);
        double e = subtractSunriseTerms(DEFAULT_LONGITUDE, a, longitude, h);
        e = iterateSunriseTime(e, DEFAULT_LONGITUDE, longitude, latitude, year, month, day);
        double sunrise = (e / 15 + 8);
        sunriseHour = (int)sunrise;
        sunriseMinute = (int)(60 * (sunrise - sunriseHour));
    }

    /**
     * Returns false until both the sunrise and sunset hours are set. Otherwise night is any minute
     * at or after sunset, or at or before sunrise. With sunrise at 6:30 (390) and sunset at 18:30
     * (1110), both 20:00 (1200) and 5:00 (300) count as night, but 12:00 (720) does not.
     */
    public static boolean isNightTime(){
        Calendar calendar = Calendar.getInstance();
        int nowMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        if(sunsetHour == -1 || sunriseHour == -1){
            return false;
        }
        int sunsetMinutes = sunsetHour * 60 + sunsetMinute;
        int sunriseMinutes = sunriseHour * 60 + sunriseMinute;
        return nowMinutes >= sunsetMinutes || nowMinutes <= sunriseMinutes;
    }

    /**
     * Mirrors computeSunrise with the sunset terms and writes the sunset fields, using the same
     * 8-hour shift and minute truncation.
     */
    public static void computeSunset(int year, int month, int day, double latitude, double longitude) {
        int days = dayOfYear(year, month, day);
        double century = julianCentury(days, DEFAULT_LONGITUDE);
        double m = meanAnomaly(century);
        double c = centerCorrectedLongitude(meanLongitude(century), m);
        double a = apparentRightAscension(DEFAULT_LONGITUDE, m,c);
        double w = obliquity(century);
        double d = sunDeclination(w,c);
        double h = hourAngle(SUNRISE_ZENITH, latitude, d);
        double e = subtractSunsetTerms(DEFAULT_LONGITUDE, a, longitude, h);
        e = iterateSunsetTime(e, DEFAULT_LONGITUDE, longitude, latitude, year, month, day);
        double sunset = ( e / 15 + 8);
        sunsetHour = (int)sunset;
        sunsetMinute = (int)(60*(sunset - sunsetHour));
    }
}
