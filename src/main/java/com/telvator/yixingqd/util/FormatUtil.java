/*
 * Static helpers that turn raw values into display strings and answer small questions about the
 * device. Most text formatters return an empty string or a fixed fallback on empty input and catch
 * their own parse errors, but formatMinutes and summarizeRates let NumberFormatException reach the
 * caller. The other helpers read window, resource, connectivity and location values through the
 * Android and map SDK objects passed in. No helper keeps state between calls.
 */
package com.telvator.yixingqd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式化工具 FormatUtil
 *
 */
public class FormatUtil {

	/**
	 * Takes the top of the window's visible frame. Before layout that can be 0, so the method then
	 * reads the status_bar_height resource id by reflection and resolves it to pixels. Any
	 * reflection or parse failure leaves the result at 0.
	 */
	public static int getStatusBarHeight(Activity activity) {       
	    int result = 0;       
	    Rect frame = new Rect();       
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);       
	    result = frame.top;      
	    if (result == 0) {       
	        try {       
	            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
	            Object object = clazz.newInstance();       
	            String height_temp = clazz.getField("status_bar_height").get(object).toString();
	            int height = Integer.parseInt(height_temp);       
	            result = activity.getResources().getDimensionPixelSize(height);       
	        } catch (ClassNotFoundException e) {       
	            e.printStackTrace();       
	        } catch (IllegalAccessException e) {       
	            e.printStackTrace();       
	        } catch (InstantiationException e) {       
	            e.printStackTrace();       
	        } catch (NumberFormatException e) {       
	            e.printStackTrace();       
	        } catch (IllegalArgumentException e) {       
	            e.printStackTrace();       
	        } catch (SecurityException e) {       
	            e.printStackTrace();       
	        } catch (NoSuchFieldException e) {       
	            e.printStackTrace();       
	        }        
	    }       
	    return result;       
	}  

	/**
	 * 经字符串转为BigDecimal后再取double值
	 */
	public static double roundDouble(double num) {
		// String.valueOf gives the shortest decimal form, so the result is the double that string
		// parses to; for example, 0.1 stays 0.1.
		BigDecimal b = new BigDecimal(String.valueOf(num));
		num = b.doubleValue();
		return num;
	}

	/**
	 * double 保留小数点后6位
	 *
	 * @param s
	 * @return String
	 */
	public static String formatSixDecimals(double s) {
		// Gives at least one integer digit and exactly six fraction digits, so 3.5 becomes
		// 3.500000. DecimalFormat rounds half-even by default.
		return new DecimalFormat("######0.000000").format(s);
	}


	/**
	 * 添加中点符
	 */
	public static String addMiddleDot(String name) {
		if (TextUtils.isEmpty(name))
			return "";

		// 添加中点符
		String formatName = "";
		try {
			StringBuffer sb = new StringBuffer();
			// Puts the dot after the first two characters: AB123 gives AB·123 and AB gives AB·. A
			// one-character name throws here, and the method returns an empty string.
			String str1 = name.substring(0, 2);
			String str2 = name.substring(2, name.length());
			formatName = sb.append(str1).append("·").append(str2).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatName;
	}

	/**
	 * 电话:name，电话:name 格式转换
	 *
	 * @param keyValue
	 * @return Map<String,String>
	 */
	public static Map<String, String> parseKeyValueMap(String keyValue) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(keyValue)) {
			return map;
		}
		try {
			if (keyValue.contains(",")) {
				String[] users = keyValue.split(",");
				for (String user : users) {
					// Each entry is an 11-character key, one separator character, then the value,
					// so 12345678901:abc maps 12345678901 to abc. A shorter entry throws; the
					// catch logs it, and entries parsed before it stay in the map. A repeated key
					// keeps its last value.
					map.put(user.substring(0, 11), user.substring(12));
				}
			} else {
				map.put(keyValue.substring(0, 11), keyValue.substring(12));
			}
		} catch (Exception e) {
			Logger.logError(e.toString() + "\n 出错字符串：" + keyValue);
		}

		return map;
	}

	/**
	 * 是否为数字
	 *
	 * @param str
	 */
	public static boolean isDigits(String str) {
		Boolean res;
		// The star allows zero digits, so an empty string counts as digits. A null string throws
		// from matcher.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			res = false;
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * 去掉中点符
	 */
	public static String removeMiddleDot(String name) {
		if (TextUtils.isEmpty(name) || !name.contains("·"))
			return name;

		// 去掉中点符
		try {
			StringBuffer sb = new StringBuffer();
			String str1 = name.substring(0, 2);
			String str2 = name.substring(2, name.length());
			// Drops the character at index 2 whatever it is, which is where addMiddleDot puts the
			// dot: AB·123 gives AB123. A name too short for this throws, and an empty string is
			// returned.
			str2 = str2.substring(1);
			return sb.append(str1).append(str2).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String formatMinutes(String value) {
		if (TextUtils.isEmpty(value))
			return "";

		// The value is a minute count, and a non-integer throws NumberFormatException to the
		// caller. For example, 1500 is one day with 60 left, giving 1天1小时; 1441 gives 1天1分钟; 90
		// gives 1小时30分钟. Negative counts take the last branch.
		int time = Integer.valueOf(value);
		if (time >= 60) {// 大于等于1小时，精确到1小时和1分钟
			if (time >= 60 * 24) {// 大于等于1天，精确到1小时,1分钟且没有余数
				value = (time / (60 * 24)) + "天";
				int rest = time % (60 * 24);
				if (rest >= 60) {// 大于等于1小时
					value += (rest / 60) + "小时";
					if (rest % 60 != 0) {// 有余1小时的分钟
						value += (rest % 60) + "分钟";
					}
				} else if (rest != 0) {
					value += (rest) + "分钟";
				}
			} else {
				value = (time / 60) + "小时";
				if ((time % 60) != 0) {
					value += (time % 60) + "分钟";
				}
			}

		} else {
			value = time + "分钟";
		}
		return value;
	}

	// 米转公里
	public static String formatDistanceMeters(String value) {

		if (TextUtils.isEmpty(value))
			return "0m";

		try {
			int d = Integer.valueOf(value);
			if (d < 1000) {
				value = d + "m";
			} else {
				// Integer division truncates, so 1999 becomes 1km. A decimal input such as 12.5
				// fails to parse and yields an empty string.
				value = d / 1000 + "km";
			}
		} catch (Exception e) {
			
			Logger.logError(e.toString());
			value = "";
		}

		return value;
	}
	/**
	 * double 保留两位小数位
	 *
	 * @param s
	 * @return
	 */
	public static String formatTwoDecimals(double s) {
		return new DecimalFormat("############0.00").format(s);
	}

	// 计费单位转换 km
	public static String formatDistance(String value) {

		if (TextUtils.isEmpty(value))
			return "";


			try {
				// Unlike formatDistanceMeters, this accepts decimals and keeps two km digits: 1234
				// becomes 1.23km, and 999.9 becomes 999m.
				double d = Double.valueOf(value);
				if (d < 1000) {
					value = (int)d + "m";
				} else {
					value = formatTwoDecimals(d / 1000) + "km";
				}
			} catch (Exception e) {

				Logger.logError(e.toString());
				value = "";
			}

		return value;
	}

	/**
	 * @param feeRulesNight
	 * @param feeRulesDay
	 * @return
	 */
	public static String summarizeRates(
			Map<String, String> feeRulesNight,
			Map<String, String> feeRulesDay) {
		List<Double> rates = new ArrayList<Double>();

		// Walks the larger map, with night winning a tie, and adds to each value the other map's
		// value for the same key; empty or missing values count as 0. Keys found only in the
		// smaller map are left out. If both maps are null, the result is 无.
		if ((feeRulesDay == null && feeRulesNight != null)
				|| ((feeRulesNight != null && feeRulesNight.size() >= feeRulesDay
						.size()))) {
			for (Map.Entry<String, String> day : feeRulesNight.entrySet()) {
				rates.add((feeRulesDay != null ? Double
						.valueOf(TextUtils.isEmpty(day.getValue()) ? "0" : day
								.getValue())
						+ Double.valueOf(TextUtils.isEmpty(feeRulesDay.get(day
								.getKey())) ? "0" : feeRulesDay.get(day.getKey()))
						: Double.valueOf(TextUtils.isEmpty(day.getValue()) ? "0"
								: day.getValue())));
			}
		} else if ((feeRulesNight == null && feeRulesDay != null)
				|| (feeRulesDay != null && feeRulesDay.size() > feeRulesNight
						.size())) {
			for (Map.Entry<String, String> day : feeRulesDay.entrySet()) {
				rates.add((feeRulesNight != null ? Double
						.valueOf(TextUtils.isEmpty(day.getValue()) ? "0" : day
								.getValue())
						+ Double.valueOf(TextUtils
								.isEmpty(feeRulesNight.get(day.getKey())) ? "0"
								: feeRulesNight.get(day.getKey()))
						: Double.valueOf(TextUtils.isEmpty(day.getValue()) ? "0"
								: day.getValue())));
			}
		} else {
			return "无";
		}

		if (rates.size() == 0) {
			return "无";
		}

		// 只有一个费率
		if (rates.size() == 1) {
			// A single zero rate counts as no fee. With several rates, all of them zero still
			// prints 0.00~0.00元/度.
			if (rates.get(0) == 0)
				return "无";
			else
				return FormatUtil.formatTwoDecimals(rates.get(0)) + "元/度";
		} else {
			// 取最大值，最小值
			double min = rates.get(0);
			double max = rates.get(0);
			for (double f : rates) {
				if (max < f) {
					max = f;
				}
				if (min > f) {
					min = f;
				}
			}

			// Example: night {a: 1.2} and day {a: 0.3, b: 0.5} walks day, giving a = 1.5 and b =
			// 0.5, so the result is 0.50~1.50元/度.
			return FormatUtil.formatTwoDecimals(min) + "~"
					+ FormatUtil.formatTwoDecimals(max) + "元/度";
		}

	}
	/**
	 * 根据经纬度计算米数
	 * 
	 * @param p1
	 * @param p2
	 * @return int
	 */
	public static int distanceMeters(LatLng p1, LatLng p2) {
		double pi2 = Math.PI / 180;
		double r = 6371.0;

		// Uses the spherical law of cosines on a 6371 km sphere, then truncates the result to
		// whole metres. Points one degree of latitude apart give about 111.19 km, or 111194 m. If
		// rounding pushes the acos argument past 1, acos returns NaN and the int cast makes it 0.
		double la1 = p1.latitude * pi2;
		double la2 = p2.latitude * pi2;
		double lgo1 = p1.longitude * pi2;
		double lgo2 = p2.longitude * pi2;

		double today_distance = r
				* Math.acos(Math.sin(la1) * Math.sin(la2) + Math.cos(la1)
						* Math.cos(la2) * Math.cos(lgo2 - lgo1));

		return (int) (today_distance * 1000);
	}
	

	/**
	 * 将dp换算成像素px
	 */
	public static int dpToPx(Context context, float dpValue) {
		// Scales by display density and truncates, so 10dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
	}

	// 检测网络状况
	public static boolean isNetworkConnected(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network counts as offline.
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// 判断当前网络是否已经连接
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
}
