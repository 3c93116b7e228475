package com.bs.pubutil.basic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用日期时间与字符串之间转换工具类<br>
 */
public class BsDateTimeUtil {
	/**
	 * 日期时间格式化串：精确到秒 
	 */
	public static final String SDTS = "yyyyMMddHHmmss";

	/**
	 * 日期格式化串 
	 */
	public static final String SDS = "yyyyMMdd";

	/**
	 * 时间格式化串 
	 */
	public static final String STS = "HHmmss";

	/**
	 * 一天的毫秒时间 
	 */
	public static final long DAY = 1 * 24 * 3600 * 1000L;

	/**
	 * 1小时的毫秒时间 
	 */
	public static final long HOUR = 1 * 3600 * 1000L;

	/**
	 * 1分钟的毫秒时间 
	 */
	public static final long MINUTE = 1 * 60 * 1000L;

	/**
	 * 1秒的毫秒时间 
	 */
	public static final long SEC = 1 * 1000L;

	/**
	 * 将日期时间转换成字符串<br>
	 * @param dt 日期型
	 * @param format 日期型转换字符串的格式
	 * @return 返回字符串
	 */

	public static String formatDateTime(Date dt, String format) {
		if (format == null) {
			throw new java.lang.IllegalArgumentException("格式化串不能为NULL!");
		}
		// A new SimpleDateFormat is created on every call because instances are not thread-safe
		// and must not be shared as statics.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(dt);
	}

	/**
	 * 将当前日期时间转换成字符串<br>
	 * @param format 日期型转换字符串的格式
	 * @return 返回日期字符串
	 */
	public static String formatDateTime(String format) {
		return formatDateTime(new Date(), format);
	}

	/**
	 * 将日期转换成默认字符串(YYYYMMDDHHMMSS)<br>
	 * @param dt 日期型
	 * @return 日期字符串
	 */
	public static String formatDateTime(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat(SDTS);
		return sdf.format(dt);
	}

	/**
	 * 将当前日期时间转换成默认字符串(YYYYMMDDHHMMSS)<br>
	 * @return 日期字符串
	 */
	public static String formatDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(SDTS);
		return sdf.format(new Date());
	}

	/**
	 * 将日期转换成字符串(YYYYMMDD)<br>
	 * @param dt 日期型
	 * @return 日期字符串
	 */
	public static String formatDate(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat(SDS);
		return sdf.format(dt);
	}

	/**
	 * 将当前日期转换成字符串(YYYYMMDD)<br>
	 * @return 当前日期字符串
	 */
	public static String formatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(SDS);
		return sdf.format(new Date());
	}

	/**
	 * 将时间转换成字符串(HHMMSS)<br>
	 * @param dt 日期型
	 * @return 时间字符串
	 */
	public static String formatTime(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat(STS);
		return sdf.format(dt);
	}

	/**
	 * 将当前时间转换成字符串(HHMMSS)<br>
	 * @return 当前时间字符串
	 */
	public static String formatTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(STS);
		return sdf.format(new Date());
	}

	/**
	 * 将字符串转换成日期时间<br>
	 * @param date 字符串日期
	 * @param format 字符串日期型格式串
	 * @return 日期型数据
	 */
	public static Date stringToDate(String date, String format) {
		Date resDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict parsing rejects out-of-range fields such as month 13 or day 32 instead of rolling
		// them into the next month.
		sdf.setLenient(false);
		try {
			resDate = sdf.parse(date);
		} catch (Exception e) {
			// Every failure, including a null date or format, is reported as
			// IllegalArgumentException.
			throw new java.lang.IllegalArgumentException("非有效日期型数据转换失败!");
		}
		return resDate;
	}

	/**
	 * 将字符串转换成日期时间,格式根据字符串内容自动识别<br>
	 * @param date 字符串日期
	 * @return 日期型数据
	 */
	public static Date stringToDate(String date) {
		Date resDate = null;
		// indexOf returning 0 counts as absent, so a string starting with '-' or '/' takes the
		// compact branch and then fails to parse.
		if (date.indexOf("-") <= 0 && date.indexOf("/") <= 0) {
			// The length decides the compact pattern: exactly 8 characters or fewer parse as
			// yyyyMMdd and anything longer as yyyyMMddHHmmss. The parse is strict, so other
			// lengths throw.
			if (date.length() > 8) {
				resDate = stringToDate(date, SDTS);
			} else {
				resDate = stringToDate(date, SDS);
			}
		} else {
			if (date.indexOf("-") > 0 && date.indexOf(":") > 0) {
				resDate = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
			} else if (date.indexOf("/") > 0 && date.indexOf(":") > 0) {
				resDate = stringToDate(date, "yyyy/MM/dd HH:mm:ss");
			} else if (date.indexOf("-") > 0) {
				resDate = stringToDate(date, "yyyy-MM-dd");
			} else if (date.indexOf("/") > 0) {
				resDate = stringToDate(date, "yyyy/MM/dd");
			} else {
				// This branch can only be reached when '-' or '/' sits at index 0 while the other
				// separator appears later.
				throw new java.lang.IllegalArgumentException("无法识别此日期型数据,转换失败!");
			}
		}
		return resDate;
	}

	/**
	 * 根据日期字符串的内容识别其格式化串<br>
	 * @param date 字符串日期
	 * @return 日期格式化串
	 */
	public static String getDateFormat(String date) {
		String format = null;
		if (date.indexOf("-") <= 0 && date.indexOf("/") <= 0) {
			if (date.length() > 8) {
				format = SDTS;
			} else {
				format = SDS;
			}
		} else {
			if (date.indexOf("-") > 0 && date.indexOf(":") > 0) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else if (date.indexOf("/") > 0 && date.indexOf(":") > 0) {
				format = "yyyy/MM/dd HH:mm:ss";
			} else if (date.indexOf("-") > 0) {
				format = "yyyy-MM-dd";
			} else if (date.indexOf("/") > 0) {
				format = "yyyy/MM/dd";
			} else {
				throw new java.lang.IllegalArgumentException("无法识别此日期型数据,转换失败!");
			}
		}
		return format;
	}

	/**
	 * 在某个时间点上加减天数<br>
	 * @param dt 日期型数据
	 * @param days 天数
	 * @return 日期型
	 */
	public static Date getDateDays(Date dt, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Calendar days, so a daylight-saving change keeps the wall-clock time.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 在某个时间点上加减天数<br>
	 * @param dt 日期型数据字符串
	 * @param format 日期型数据格式串
	 * @param days 天数
	 * @return 日期型数据字符串
	 */
	public static String getDateByDays(String dt, String format, int days) {
		Date dateTmp = getDateDays(stringToDate(dt, format), days);
		return formatDateTime(dateTmp, format);
	}


	/**
	 * 在某个时间点上加减天数<br>
	 * @param dt 日期型数据字符串
	 * @param days 天数
	 * @return 日期型数据字符串(yyyyMMdd)
	 */
	public static String getDateByDays(String dt, int days) {
		return getDateByDays(dt, SDS, days);
	}

	/**
	 * 在某个时间点上加减天数<br>
	 * @param dt 日期型
	 * @param days 天数
	 * @return 格式化日期串( yyyyMMdd)
	 */
	public static String getDateByDays(Date dt, int days) {
		// The time part of dt is dropped before the days are added.
		return getDateByDays(formatDate(dt), SDS, days);
	}

	/**
	 * 计算两个时间相隔的时长(取绝对值),按unit为单位向上取整<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @param unit 单位毫秒数，如取秒 1*1000
	 * @return 相隔的单位数
	 */
	private static long getSubDates(Date dt1, Date dt2, long unit) {
		// This rounds up. For example, 61000 ms at MINUTE gives 2, and equal times give 0.
		return (long) Math.ceil( getMillsDates(dt1, dt2) * 1.0 / unit);
	}

	/**
	 * 计算两个时间相隔的时长(取绝对值),按unit为单位向上取整<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @param unit 单位毫秒数，如取秒 1*1000
	 * @return 相隔的单位数
	 */

	private static long getSubDates(String dt1, String dt2, String format, long unit) {
		return (long) Math.ceil( getMillsDates(dt1, dt2, format) * 1.0 / unit);
	}

	/**
	 * 计算两个时间相隔的毫秒数(取绝对值)<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @return 相隔毫秒数
	 */
	public static long getMillsDates(Date dt1, Date dt2) {
		long value= dt2.getTime() - dt1.getTime();
		// The order of the two dates does not matter because the absolute difference is returned.
		return (value <0 ? -value:value);
	}

	/**
	 * 计算两个时间相隔的毫秒数(取绝对值)<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @return 相隔毫秒数
	 */
	public static long getMillsDates(String dt1, String dt2, String format) {
		Date d1 = stringToDate(dt1 , format);
		Date d2 = stringToDate(dt2 , format);
		return getMillsDates(d1, d2);
	}

	/**
	 * 得到两个日期时间相差的秒数<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @return 相隔秒数
	 */
	public static long getSecDates(String dt1, String dt2, String format) {
		return getSubDates(dt1, dt2, format, SEC);
	}

	/**
	 * 得到两个日期时间相差的秒数<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @return 相隔秒数
	 */
	public static long getSecDates(Date dt1, Date dt2) {
		return getSubDates(dt1, dt2, SEC);
	}

	/**
	 * 得到两个日期时间相差的分钟<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @return 相隔分钟数
	 */
	public static long getMinuteDates(String dt1, String dt2, String format) {
		return getSubDates(dt1, dt2, format, MINUTE);
	}

	/**
	 * 得到两个日期时间相差的分钟<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @return 相隔分钟数
	 */
	public static long getMinuteDates(Date dt1, Date dt2) {
		return getSubDates(dt1, dt2, MINUTE);
	}

	/**
	 * 得到两个日期时间相差的小时<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @return 相隔小时数
	 */
	public static long getHourDates(String dt1, String dt2, String format) {
		return getSubDates(dt1, dt2, format, HOUR);
	}
	/**
	 * 得到两个日期时间相差的小时<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @return 相隔小时数
	 */
	public static long getHourDates(Date dt1, Date dt2) {
		return getSubDates(dt1, dt2, HOUR);
	}

	/**
	 * 得到两个日期之间的天数<br>
	 * @param dt1 日期型字符串
	 * @param dt2 日期型字符串
	 * @param format 日期型字符串转化格式
	 * @return 相隔天数之差
	 */
	public static long getDaysDates(String dt1, String dt2, String format) {
		return  getSubDates(dt1, dt2, format, DAY);
	}

	/**
	 * 得到两个日期之间的天数<br>
	 * @param dt1 日期型
	 * @param dt2 日期型
	 * @return 相隔天数之差
	 */
	public static long getDaysDates(Date dt1, Date dt2) {
		return  getSubDates(dt1, dt2, DAY);
	}

	/**
	 * 相隔天数与当前时间之差<br>
	 * @param dt 日期型字符串
	 * @return 相隔天数
	 */
	public static long getDaysToCurr(String dt) {
		Date d1 = stringToDate(dt);
		Date d2 = new Date();
		// 不含时间部分时与当天零点比较
		if (dt.length() < 14) {
			// Formatting the current date as yyyyMMdd and parsing it back drops the time of day,
			// which leaves today at 00:00.
			d2 = stringToDate(formatDate());
		}
		return getDaysDates(d1, d2);
	}

	/**
	 * 相隔小时与当前时间之差<br>
	 * @param dt 日期型字符串
	 * @return 相隔小时
	 */
	public static long getHourToCurr(String dt) {
		Date d1 = stringToDate(dt);
		return getHourDates(d1, new Date());
	}

	/**
	 * 相隔分钟与当前时间之差<br>
	 * @param dt 日期型字符串
	 * @return 相隔分钟
	 */
	public static long getMinuteToCurr(String dt) {
		Date d1 = stringToDate(dt);
		return getMinuteDates(d1, new Date());
	}

	/**
	 * 获取相隔的天数后的,对应的日期<br>
	 * @param dateStr 日期时间字符串
	 * @param dateFormats 日期格式
	 * @param step 间隔天数
	 * @return 增加天数后的日期,无法解析时返回原字符串
	 */
	public static String getStepDate(String dateStr, String dateFormats, int step) {
		try {
			return getDateByDays(dateStr, dateFormats, step);
		} catch (IllegalArgumentException e) {
			return dateStr;
		}
	}

	/**
	 * 获取相隔的秒数后的,对应的日期<br>
	 * @param dateStr 日期时间字符串
	 * @param dateFormats 日期格式
	 * @param seconds 间隔秒数
	 * @return 增加秒数后的时间,无法解析时返回原字符串
	 */
	public static String getStepDateTime(String dateStr, String dateFormats, int seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormats);
		sdf.setLenient(false);
		Calendar cal = Calendar.getInstance();
		Date dateTmp;
		try {
			dateTmp = sdf.parse(dateStr);
		} catch (ParseException e1) {
			// Unparseable input is returned unchanged rather than throwing, unlike stringToDate.
			return dateStr;
		}
		cal.setTime(dateTmp);
		// Calendar.add with negative seconds moves backwards. The result is formatted with the
		// input pattern, so fields missing from that pattern are lost.
		cal.add(Calendar.SECOND, seconds);
		return sdf.format(cal.getTime());
	}

	/**
	 * 获取相隔天数后的,对应的日期
	 * @param dateStr 日期字符串(yyyyMMdd)
	 * @param step 间隔天数
	 * @return 增加天数后的日期(yyyyMMdd)
	 */
	public static String getStepDate(String dateStr, int step) {
		return getStepDate(dateStr, SDS, step);
	}

}
