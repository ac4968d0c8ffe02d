/*
 * Static helpers for BigDecimal arithmetic, comparison and string formatting, in which a null
 * operand mostly gives zero in the arithmetic and comparisons and null in the formatters. The
 * arithmetic methods fold their varargs left to right and then round to a fixed scale. Where
 * BigDecimal expects a rounding mode they pass the int constant DEF_DIV_SCALE2 (4), which selects
 * ROUND_HALF_UP. Every comparison helper goes through compareTo, and multiply and divide use
 * etZero to stop early. Each formatter builds its own DecimalFormat per call: some truncate and
 * others round half-even.
 */
package com.km.nationalcard.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 由于Java的简单类型不能够精确的对浮点数进行运算，这个工具类提供精确的浮点数运算，包括加减乘除和四舍五入。
 */
public class Arith {
  //默认除法运算精度
  private static final int DEF_DIV_SCALE = 2;

  // 默认精度
  private static final int DEF_DIV_SCALE2 = 4;

  // 默认精度
  private static final int DEF_DIV_SCALE3 = 6;

  /** 加法，多参数 **/
  public static BigDecimal add(BigDecimal... params) {
    // Empty input returns 0.0000, and null elements count as zero. The sum is rounded half-up to
    // four decimals, so add(1.23456, 1) gives 2.2346.
    BigDecimal rs = BigDecimal.ZERO;
    //为空时直接返回0
    if (CommUtil.isEmpty(params)) return rs.setScale(DEF_DIV_SCALE2, DEF_DIV_SCALE2);
    for (BigDecimal b : params) {
      if (b == null) b = BigDecimal.ZERO;
      rs = rs.add(b);
    }
    return rs.setScale(DEF_DIV_SCALE2, DEF_DIV_SCALE2);
  }

  /** 加法 **/
  public static BigDecimal add(BigDecimal a, int b) {
    return Arith.add(a, new BigDecimal(b));
  }

  /** 减法，多参数 **/
  public static BigDecimal subtract(BigDecimal... params) {
    //为空时直接返回0
    if (!CommUtil.isEmpty(params)) {
      // A null minuend is read as zero and null subtrahends as zero, so subtract(null, 5) gives
      // -5.00.
      BigDecimal rs = params[0];
      if (rs == null) rs = BigDecimal.ZERO;
      for (int i = 1; i < params.length; i++) {
        rs = rs.subtract((params[i] == null ? BigDecimal.ZERO : params[i]));
      }
      // Unlike add, this rounds half-up to two decimals, so 10 - 3.335 = 6.665 becomes 6.67. An
      // empty array returns ZERO with scale 0.
      return rs.setScale(DEF_DIV_SCALE, DEF_DIV_SCALE2);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 减法 **/
  public static BigDecimal subtract(BigDecimal a, int b) {
    return Arith.subtract(a, new BigDecimal(b));
  }

  /** 乘法，多参数 **/
  public static BigDecimal multiply(BigDecimal... params) {
    if (!CommUtil.isEmpty(params)) {
      // The fold starts from one. A null factor, or a running product already at zero, returns
      // ZERO at once with scale 0, while a zero in the last position reaches setScale and gives
      // 0.00. Otherwise the product is rounded half-up to two decimals, so 1.5 × 1.25 = 1.875
      // gives 1.88.
      BigDecimal rs = new BigDecimal(1);
      for (int i = 0; i < params.length; i++) {
        if (params[i] != null && !etZero(rs)) rs = rs.multiply(params[i]);
        else return BigDecimal.ZERO;
      }
      return rs.setScale(DEF_DIV_SCALE, DEF_DIV_SCALE2);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 乘法，多参数 **/
  public static BigDecimal multiplyPower(BigDecimal... params) {
    if (!CommUtil.isEmpty(params)) {
      BigDecimal rs = new BigDecimal(1);
      for (int i = 0; i < params.length; i++) {
        if (params[i] != null && !etZero(rs)) rs = rs.multiply(params[i]);
        else return BigDecimal.ZERO;
      }
      // Same fold as multiply, but rounded half-up to six decimals.
      return rs.setScale(DEF_DIV_SCALE3, DEF_DIV_SCALE2);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 乘法，多参数 **/
  public static BigDecimal multiply2(int scale, BigDecimal... params) {
    if (!CommUtil.isEmpty(params)) {
      BigDecimal rs = new BigDecimal(1);
      for (int i = 0; i < params.length; i++) {
        if (params[i] != null && !etZero(rs)) rs = rs.multiply(params[i]);
        else return BigDecimal.ZERO;
      }
      // Same fold, rounded half-up to the caller's scale.
      return rs.setScale(scale, DEF_DIV_SCALE2);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 乘法，多参数 **/
  public static BigDecimal multiply3(int scale, BigDecimal... params) {
    if (!CommUtil.isEmpty(params)) {
      BigDecimal rs = new BigDecimal(1);
      for (int i = 0; i < params.length; i++) {
        if (params[i] != null && !etZero(rs)) rs = rs.multiply(params[i]);
        else return BigDecimal.ZERO;
      }
      // Half-down to the given scale: with scale 2, a product of 1.125 gives 1.12, where multiply
      // gives 1.13.
      return rs.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 乘法 **/
  public static BigDecimal multiply(BigDecimal a, long b) {
    return multiply(a, new BigDecimal(b));
  }

  /** 乘法 **/
  public static BigDecimal multiply(BigDecimal a, double b) {
    // new BigDecimal(double) takes the exact binary value, so 0.1 enters as
    // 0.1000000000000000055511151231257827…. The two-decimal rounding in multiply then gives 10.00
    // for 100 × 0.1.
    return multiply(a, new BigDecimal(b));
  }

  /** 乘法，特殊问题 **/
  public static BigDecimal multiplyAttDeposit(BigDecimal a, BigDecimal b) {
    // No null handling or rounding is applied. The exact product has a scale equal to the sum of
    // the operand scales, and a null operand throws NullPointerException.
    return a.multiply(b);
  }

  /** 除法，保留2位小数 **/
  public static BigDecimal divide(BigDecimal... params) {
    // Passes 4 as the rounding mode (ROUND_HALF_UP). Java binds a two-BigDecimal call to the
    // fixed-arity divide(BigDecimal, BigDecimal), so this overload only serves one operand or
    // three or more.
    return divide(DEF_DIV_SCALE2, params);
  }

  /** 除法，保留2位小数，按给定舍入模式 **/
  public static BigDecimal divide(int bigDecimal, BigDecimal... params) {
    if (!CommUtil.isEmpty(params)) {
      // The first parameter is a rounding-mode constant, not a scale. A null or zero dividend, or
      // any null or zero divisor, returns ZERO. Each step rounds to two decimals, so 1 ÷ 3 ÷ 0.3
      // half-up gives 0.33 and then 1.10, where a single rounding of 1 ÷ 0.9 would give 1.11.
      BigDecimal rs = params[0];
      if (rs == null || etZero(rs)) return BigDecimal.ZERO;
      for (int i = 1; i < params.length; i++) {
        if (params[i] == null || etZero(params[i])) return BigDecimal.ZERO;
        rs = rs.divide(params[i], DEF_DIV_SCALE, bigDecimal);
      }
      // With a single operand the loop never runs, and that operand is returned as given without
      // rescaling.
      return rs;
    } else {
      return BigDecimal.ZERO;
    }
  }

  /** 除法，默认全部位数 **/
  public static BigDecimal divide(BigDecimal a, int b) {
    return divide(a, new BigDecimal(b));
  }

  /** 除法，默认全部位数 **/
  public static BigDecimal divide(int a, int b) {
    // These int and float overloads forward to the exact two-operand divide; a float is widened to
    // its exact binary value first.
    return divide(new BigDecimal(a), new BigDecimal(b));
  }

  /** 除法，默认全部位数 **/
  public static BigDecimal divide(int a, float b) {
    return divide(new BigDecimal(a), new BigDecimal(b));
  }

  /** 除法，默认全部位数 **/
  public static BigDecimal divide(BigDecimal a, BigDecimal b) {
    if (a == null || b == null) return BigDecimal.ZERO;
    // The quotient is exact with no scale limit. BigDecimal.divide throws ArithmeticException when
    // b is zero or the quotient has no finite decimal expansion, such as 1 ÷ 3, while 1 ÷ 4 gives
    // 0.25.
    return a.divide(b);
  }

  /** 除法，舍弃余数，保留N位小数 **/
  public static BigDecimal divide(BigDecimal a, BigDecimal b, int num) {
    if (a == null || b == null) return BigDecimal.ZERO;
    // ROUND_DOWN truncates toward zero at num decimals: 10 ÷ 3 with num 2 gives 3.33, and -10 ÷ 3
    // gives -3.33. A zero b still throws ArithmeticException.
    return a.divide(b, num, BigDecimal.ROUND_DOWN);
  }

  /** 除法，舍弃余数，保留N位小数 **/
  public static BigDecimal divideWan(BigDecimal a, BigDecimal b, int num) {
    if (a == null || b == null) return BigDecimal.ZERO;
    // Same computation as divide(a, b, num).
    return a.divide(b, num, BigDecimal.ROUND_DOWN);
  }

  /** 对比数据 **/
  public static int compareTo(BigDecimal a, BigDecimal b) {
    // Null reads as zero, so etZero(null) is true and gtZero(null) is false. compareTo ignores
    // scale, so 0.00 and 0 compare equal.
    if (a == null) a = BigDecimal.ZERO;
    if (b == null) b = BigDecimal.ZERO;
    return a.compareTo(b);
  }

  /** 是否相等 **/
  public static boolean eq(BigDecimal a, BigDecimal b) {
    return compareTo(a, b) == 0;
  }

  /** 是否为 0 **/
  public static boolean etZero(BigDecimal a) {
    return eq(a, BigDecimal.ZERO);
  }

  /** 是否大于 **/
  public static boolean gt(BigDecimal a, BigDecimal b) {
    return compareTo(a, b) > 0;
  }

  /** 是否大于0 **/
  public static boolean gtZero(BigDecimal a) {
    return gt(a, BigDecimal.ZERO);
  }

  /** 是否大于等于 **/
  public static boolean gte(BigDecimal a, BigDecimal b) {
    return compareTo(a, b) >= 0;
  }

  /** 是否大于等于0 **/
  public static boolean gteZero(BigDecimal a) {
    return gte(a, BigDecimal.ZERO);
  }

  /** 是否小于 **/
  public static boolean st(BigDecimal a, BigDecimal b) {
    return compareTo(a, b) < 0;
  }

  /** 是否小于0 **/
  public static boolean stZero(BigDecimal a) {
    return st(a, BigDecimal.ZERO);
  }

  /** 是否小于等于 **/
  public static boolean ste(BigDecimal a, BigDecimal b) {
    return compareTo(a, b) <= 0;
  }

  /** 是否小于等于0 **/
  public static boolean steZero(BigDecimal a) {
    return ste(a, BigDecimal.ZERO);
  }

  //人民币
  public static String numberFormatRMB(BigDecimal a) {
    if (a == null) return null;
    // Zero of any scale prints as "0" rather than "0.00". Other values keep exactly two decimals,
    // cut toward zero and without grouping, so 1234.567 gives "1234.56" and -1.239 gives "-1.23".
    // The decimal separator follows the default locale.
    if (a.compareTo(BigDecimal.ZERO) == 0) return "0";
    DecimalFormat df = new DecimalFormat("0.00");
    df.setRoundingMode(RoundingMode.DOWN);
    df.setGroupingUsed(false);
    return df.format(a);
  }

  //算力
  public static String numberFormatPower(BigDecimal a) {
    if (a == null) return null;
    if (a.compareTo(BigDecimal.ZERO) == 0) return "0";
    // Six decimals, truncated, so 0.1234567 gives "0.123456".
    DecimalFormat df = new DecimalFormat("0.000000");
    df.setRoundingMode(RoundingMode.DOWN);
    df.setGroupingUsed(false);
    return df.format(a);
  }

  //汇率
  public static String numberFormatRate(BigDecimal a) {
    if (a == null) return null;
    if (a.compareTo(BigDecimal.ZERO) == 0) return "0";
    // Ten decimals, truncated toward zero.
    DecimalFormat df = new DecimalFormat("0.0000000000");
    df.setGroupingUsed(false);
    df.setRoundingMode(RoundingMode.DOWN);
    return df.format(a);
  }
 /*
  * 保留3位小数
  * */
    public static String numberFormat(BigDecimal a) {
    if (a == null) return null;
    // DecimalFormat's default HALF_EVEN rounding applies and zero is not special-cased: 1.0005
    // gives "1.000", 1.0015 gives "1.002" and 0 gives "0.000".
    DecimalFormat df = new DecimalFormat("0.000");
    df.setGroupingUsed(false);
    return df.format(a);
  }
 /*保留整数*/
    public static String numberFormat6(BigDecimal a) {
    if (a == null) return null;
    // Rounds to a whole number half-even, so 2.5 gives "2" and 3.5 gives "4".
    DecimalFormat df = new DecimalFormat("0");
    df.setGroupingUsed(false);
    return df.format(a);
  }
 /*
  * 保留2位小数
  * */
    public static String numberFormat4(BigDecimal a) {
    if (a == null) return null;
    // Two decimals, half-even, so 1.005 gives "1.00" and 1.015 gives "1.02".
    DecimalFormat df = new DecimalFormat("0.00");
    df.setGroupingUsed(false);
    return df.format(a);
  }
  //保留3位小数
    public static String numberFormat3(BigDecimal a) {
    if (a == null) return null;
    if (a.compareTo(BigDecimal.ZERO) == 0) return "0";
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(3);
    df.setGroupingSize(3);
    df.setRoundingMode(RoundingMode.FLOOR);
     // numberFormat first rounds to three decimals half-even, and that string is parsed back,
     // which needs a period as the default locale's decimal separator. FLOOR then has no digits
     // left to drop. The locale's default pattern adds grouping and trims trailing zeros, so with
     // an English locale 12345.6789 gives "12,345.679" and 2.5 gives "2.5".
     BigDecimal b = new BigDecimal(numberFormat(a));
    return df.format(b);
  }

  //保留3位小数
    public static String numberFormat5(BigDecimal a) {
    if (a == null) return null;
    if (a.compareTo(BigDecimal.ZERO) == 0) return "0";
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(3);
    df.setGroupingSize(3);
    df.setRoundingMode(RoundingMode.FLOOR);
    // Same steps and result as numberFormat3.
    BigDecimal b = new BigDecimal(numberFormat(a));
    return df.format(b);
  }
    public static String numberFormat2(BigDecimal a) {
    if (a == null) return null;
    // The percent pattern multiplies by 100 and keeps two decimals half-even, so 0.1234 gives
    // "12.34%" and 0.5 gives "50.00%".
    DecimalFormat df = new DecimalFormat("0.00%");
    df.setGroupingUsed(false);
    return df.format(a);
  }
}
