/*
 * Validates Chinese resident ID numbers of 15 or 18 digits, plus mobile numbers, four-digit codes
 * and Chinese names. An 18-digit number passes when its first 17 characters are digits, its first
 * two digits appear in AREA_CODES, digits 6 to 13 form a real, non-future yyyyMMdd date, and its
 * last character equals the check character. A 15-digit number is first widened to 18 by expanding
 * its two-digit year and appending a check character, then checked the same way. Check characters
 * flow through toIntArray, weightedSum and checkCodeChar.
 */
package app.authui;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

// 身份证验证
public abstract class IdCardUtils {

	/**
	 * These are the only accepted prefixes, compared by exact string equality.
	 */
	public static String[] AREA_CODES = new String[] { "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33",
			"34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63",
			"64", "65", "71", "81", "82", "91" };
	/**
	 * There is one weight for each of the 17 leading digits, by position.
	 */
	public static int[] WEIGHTS = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	
	/**
	 * Returns the sum of ints[i] * WEIGHTS[i], since the inner loop adds only when i equals j. An
	 * array whose length is not exactly 17 yields 0, which checkCodeChar maps to "1".
	 */
	public static int weightedSum(int[] ints) {
		if (WEIGHTS.length != ints.length)
			return 0;
		int sum = 0;
		for (int i = 0; i < ints.length; i++)
			for (int j = 0; j < WEIGHTS.length; j++)
				if (i == j)
					sum += ints[i] * WEIGHTS[j];
		return sum;
	}
	
    /**
     * 将加权和转换为校验位 
     * 
     * @param sum 加权和
     * @return 校验位(0~9/X)
     */
    public static String checkCodeChar(int sum) {
    	// The remainder 0 to 10 picks the character; a sum of 189 gives 189 % 11 = 2, so "X". Sums
    	// of digits 0 to 9 are never negative, so null comes only from a negative sum.
    	switch (sum % 11) {
    	case 0:
    		return "1";
    	case 1:
    		return "0";
    	case 2:
    		return "X";
    	case 3:
    		return "9";
    	case 4:
    		return "8";
    	case 5:
    		return "7";
    	case 6:
    		return "6";
    	case 7:
    		return "5";
    	case 8:
    		return "4";
    	case 9:
    		return "3";
    	case 10:
    		return "2";
    	}
    	return null;
    }

	/**
	 * 验证身份证<BR>
	 * 15或者18位
	 * 
	 * @param idCard 身份证号
     *
	 * @return true，审核通过
	 */
	public static boolean isValidIdCard(String idCard) {
        // If widening fails the value becomes null, which isValidIdCard18 rejects. Null input is
        // filtered beforehand by isNonEmptyValidIdCard.
        if(idCard.length()==15){
            idCard = convertIdCard15To18(idCard);
        }
        return isValidIdCard18(idCard);
    }

    /**
     * 表示将字符数组转换为整数数组
     * @param chars 字符数组
     * @return 整数数组
     */
    public static int[] toIntArray(char[] chars) {
        int [] ints = new int[chars.length];
        int i = 0;
        for (char c : chars) {
            // Each char must be a digit or Integer.parseInt throws NumberFormatException; callers
            // check isNumeric first.
            ints[i++] = Integer.parseInt(String.valueOf(c));
        }
        return ints;
    }

    /**
     * 验证18位身份编码是否合法
     *
     * @param idcard 身份编码
     * @return 是否合法
     */
    public static boolean isValidIdCard18(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }

        // code holds the 17 digits that feed the check sum; exCode is the final check character,
        // which may be X.
        String code = idcard.substring(0, 17);
        String exCode = idcard.substring(17, 18);

        if (isNumeric(code)) {
            String provinceid = code.substring(0, 2);
            String p = code.substring(6, 14);
            // For code "11010519900101000", provinceid is "11", p is "19900101", and year, month
            // and day are 1990, 1 and 1.
            int birth_y = Integer.parseInt(code.substring(6, 10));
            int birth_m = Integer.parseInt(code.substring(10, 12));
            int birth_d = Integer.parseInt(code.substring(12, 14));
            // All further checks run inside the first matching area code and return from there; an
            // unmatched prefix leaves the loop and reaches the final false.
            for (String areaCode : AREA_CODES) {
                if (areaCode.equals(provinceid)) {
                    Date birthday = null;
                    try {
                        // The default SimpleDateFormat is lenient, so "19901301" parses by rolling
                        // over to January 1991; the month and day range checks below reject such
                        // dates.
                        birthday = new SimpleDateFormat("yyyyMMdd").parse(p);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (birthday == null)
                        return false;
                    Date today = new Date();
                    if (today.before(birthday)) {
                        return false;
                    }
                    GregorianCalendar currentDay = new GregorianCalendar();
                    if (birth_y < 50) {
                        return false;
                    }
                    if (birth_m >= 1 && birth_m <= 12) {
                        // currentDay holds the birthday so that isLeapYear tests the birth year:
                        // February 29 passes for 1992 and fails for 1990.
                        currentDay.setTime(birthday);
                        switch (birth_m) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            if (birth_d < 1 || birth_d > 31) {
                                return false;
                            }
                            break;

                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (birth_d < 1 || birth_d > 30) {
                                return false;
                            }
                            break;
                        case 2:
                            boolean pd = currentDay.isLeapYear(currentDay
                                    .get(Calendar.YEAR));
                            if (pd) {
                                if (birth_d < 1 || birth_d > 29) {
                                    return false;
                                }
                            } else {
                                if (birth_d < 1 || birth_d > 28) {
                                    return false;
                                }
                            }
                            break;
                        default: {
                            return false;
                        }
                        }
                    } else {
                        return false;
                    }

                    char[] szVerCode = code.toCharArray();
                    String checkCode = checkCodeChar(weightedSum(toIntArray(szVerCode)));
                    if (checkCode == null) {
                        return false;
                    }

                    // The comparison ignores case, so a trailing lower-case x matches "X".
                    if (!exCode.equalsIgnoreCase(checkCode)) {
                        return false;
                    }
                    return true;
                }

			}
		}
		return false;
	}

	/**
	 * 15位身份证升级为18位
	 * 
	 * @param idCard 15位身份证号
	 * @return 18位身份证号
	 */
	public static String convertIdCard15To18(String idCard) {
		if (idCard.length() != 15) {
			return null;
		}
		String idCard17;
		if (isNumeric(idCard)) {
			Date birthday = null;
			String ph = idCard.substring(6, 12);
			// 转换日期
			try {
				// SimpleDateFormat resolves a two-digit year to within 80 years before and 20
				// after the current time, so "900101" becomes 1990.
				birthday = new SimpleDateFormat("yyMMdd", Locale.CHINA).parse(ph);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(birthday);
			// The 17 digits are the first 6, then the four-digit year, then substring(8), which
			// holds month, day and the three trailing digits: 6 + 4 + 7.
			String year = String.valueOf(cal.get(Calendar.YEAR));
			// 拼接17位，替换老身份证中的年份，然后计算校验位
			idCard17 = idCard.substring(0, 6) + year + idCard.substring(8);
			// 计算校验位
			char[] szVerCode = idCard17.toCharArray();
			// 将字符数组转换成整型数组
			String checkCode = checkCodeChar(weightedSum(toIntArray(szVerCode)));
			if (checkCode == null)
				return null;
			// Null comes back for a wrong length, non-digit input or a null check character.
			return idCard17 + checkCode;
		}
		return null;
	}

	/**
	 * 验证数字 
	 * 
	 * @param str 字符串
	 * @return true，非空且全部为数字
	 */
	public static boolean isNumeric(String str){
		// Only ASCII 0 to 9 counts; null and "" return false before the regex runs.
		return !(null == str || "".equals(str)) && str.matches("^[0-9]*$");
	}

	/**
	 * 验证手机
	 * 
	 * @param tele	手机号码
	 * @return		true，手机号码有效
	 */
	public static boolean isMobileNumber(String tele) {
		// matches() requires the whole string to fit: 11 characters beginning with 1.
		return Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$").matcher(tele).matches();
	}
	
	/**
	 * 验证是否为4位数字
	 *
	 * @param value	待验证的值
	 * @return		true，为4位数字
	 */
	public static boolean isFourDigits(String value) {
		// Because matches() covers the whole input, only exactly four digits pass; "12345" fails.
		return Pattern.compile("\\d{4}$").matcher(value).matches();
	}
	
	/**
	 * 验证姓名
	 *
	 * @param name	中文名字
	 * @return		true，中文名验证通过；false，中文名验证失败
	 */
	public static boolean isChineseName(String name) {
        // Names must be 2 to 15 characters from ranges that include CJK ideographs, compatibility
        // ideographs and the middle dot.
        return Pattern.compile("^[\u4e00-\u9fa5\uf900-\ufa2d\u00b7s]{2,15}$").matcher(name).matches();
    }
	
	/**
	 * 验证身份证，不能是空，如果不是空再验证是否合法<br>
	 * 15或者18位
	 * 
	 * @param idCard	身份证号码
	 * 
     * @return 			true,合法
	 */
	public static boolean isNonEmptyValidIdCard(String idCard) {
		// TextUtils.isEmpty is true for null and "", so isValidIdCard never receives null from
		// here.
		if (!TextUtils.isEmpty(idCard)) {
			return isValidIdCard(idCard);
		}
		return false;
	}
	
	/**
	 * 验证姓名，不能是空，如果不是空再验证是否合法<br>
	 * 
	 * @param name		姓名
	 * 
     * @return 			true,合法
	 */
	public static boolean isNonEmptyChineseName(String name) {
		if (!TextUtils.isEmpty(name)) {
			return isChineseName(name);
		}
		return false;
	}

}
