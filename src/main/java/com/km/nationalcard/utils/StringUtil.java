/*
 * Static helpers for the app's text handling: null-tolerant length and toString, a country-code
 * flag lookup, URL file names, plate and service checks, regex escaping and match counting,
 * colored text as HTML font tags or spans, pinyin initials with a few fixed corrections, number
 * clean-up, phone and bracket slicing, HTML news-page patching, stream reading and an error-code
 * message table. None of the methods calls another. The only mutable shared state is the public
 * static buffer sb, which getPinYinHeadChar clears and refills on each call. Several helpers rely
 * on CommUtil for their empty and equality checks.
 */
package com.km.nationalcard.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.km.nationalcard.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class StringUtil {
	/**
	 * Shared public buffer reused by getPinYinHeadChar, which resets its length to zero before
	 * each use, so its contents reflect only the most recent call.
	 */
	public static StringBuffer sb = new StringBuffer();
	/**
	 * 获取String的长度，如果字符串为null，返回0
	 * @param str
	 * @return
	 */
    public static int getLength(String str){
    	
    	if(null == str){
    		return 0;
    	}
   
    	return str.length();
    }
    
    /**
     * 获取区号的前面的图标
     * @param str
     * @return
     */
    public static int getCountryPic(String str){
    	// 0 is returned for any code not listed below, and Android never assigns 0 as a resource
    	// id, so callers must check for it before loading a drawable. Switching on a String throws
    	// NullPointerException when str is null.
    	int id= 0;
   	 switch (str) {
   	case "+86":
   	 	id = R.drawable.china;
   	 	
   		break;
   	case "+1":
   		id = R.drawable.america;
   		break;
   	case "+852":
   		id = R.drawable.hong_kong;
   		break;
   	case "+63":
   		id = R.drawable.the_philippines;
   		break;
   	case "+91":
   		id = R.drawable.india;
   		break;
   	case "+7":
   		id = R.drawable.russia;
   		break;
   	case "+44":
   		id = R.drawable.england;
   		break;
   	case "+81":
   		id = R.drawable.japanese;
   		break;
   	case "+82":
   		id = R.drawable.korea;
   		break;
		}
    	return id;
    }
    
    /**
     * 获取服务器文件的名称
     * @param url 文件地址
     * @return 最后一个斜杠之后的文件名
     */
    public static String getRemoteFileName(String url){
    	
    	if(!TextUtils.isEmpty(url)){
    		
    		// With no slash, lastIndexOf gives -1 and substring(0) keeps the whole string.
    		// "a/b/c.png" gives "c.png", and a trailing slash yields an empty name, e.g. "a/b/"
    		// gives "".
    		int pos = url.lastIndexOf("/");//最后一个斜杠的位置
    		url = url.substring(pos + 1);
    	}else {
			// Null and empty input both become "", so this method never returns null.
			url = "";
		}
    	
    	return url;
    }
    
    /**车牌的正则表达式
     * 
     * @param licenseNO
     * @return
     */
    public static boolean isCarLicense(String licenseNO) {
		boolean isLicense = true;	
		Pattern car_number = Pattern.compile("^[\u4e00-\u9fa5|WJ]{1}[A-Z0-9]{6}$");// 车牌验证规则
		Matcher car_matcher = car_number.matcher(licenseNO);// 车牌验证
		if (!car_matcher.matches()) {
			isLicense = false;
		}
		return isLicense;
	}
    
    /**
     * 判断服务是否开启
     * @return 服务是否在运行
     */
    public static boolean isServiceRunning(Context mContext,String className) {
		 
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
        		mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 running services, so a service beyond that count is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList 
                        = activityManager.getRunningServices(30);
 
        if (!(serviceList.size()>0)) {
            return false;
        }
       
        for (int i=0; i<serviceList.size(); i++) {
            // The class name is compared exactly, so callers must pass the fully qualified name,
            // such as the one from Class.getName().
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    
    /**
     * 转义元字符
     * @param keyword
     * @return
     */
    public static String transformMetachar(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return "";
        StringBuffer buf = new StringBuffer();
        try {
            // Every character in this class, meaning the listed punctuation and any whitespace,
            // gets a backslash in front of it; for example "a+b c" becomes "a\+b\ c".
            Pattern _pattern = Pattern.compile("[+\\-&|!(){}\\[\\]^\"~*?:(\\)\\s]");
            Matcher _matcher = _pattern.matcher(keyword);
            while (_matcher.find()) {
                // The source literal "\\\\" is two backslashes, which appendReplacement reads as
                // one literal backslash. The matched character is never $ or a backslash, so it
                // needs no quoting in the replacement.
                _matcher.appendReplacement(buf, "\\\\" + _matcher.group());
            }
            // appendTail copies the text after the last match; without it the end of the keyword
            // would be lost.
            _matcher.appendTail(buf);
        } catch (Exception e) {
            // On an exception, the partly built buffer is still returned.
            e.printStackTrace();
        }

        return buf.toString();
    }
    
    /**
     * 为文字的指定区间设置前景色
     * @param tv
     * @param startIndex
     * @param endIndex
     * @param str
     * @param color
     */
    public static void alertStrColor(TextView tv,int startIndex,int endIndex,String str,int color){
    	SpannableString sp = new SpannableString(str);
        // The indices must satisfy 0 <= startIndex <= endIndex <= str.length().
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the colored
        // range.
        sp.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }
    
    public static Spanned formatStringColor2(String str1, String color1,
			String str2, String color2) {
		// Each part is wrapped in its own font tag and parsed by Html.fromHtml. Color strings must
		// be values the parser accepts, such as "#ff0000", and text containing '<' or '&' is read
		// as markup rather than shown literally.
		String s2 = "<font color='" + color1 + "'>" + str1
				+ "</font><font color='" + color2 + "'>" + str2
				+ "</font>";

		return Html.fromHtml(s2);
	}
    
   public static Spanned formatStringColor(String str1,String color1, String str2, 
    		String color2,String str3,String color3){
    	// Uses the same font-tag scheme as formatStringColor2, with three parts each rendered in
    	// its own color.
    	String s2 = "<font color='"+color1+"'>"+str1+"</font><font color='"+color2+"'>"+
    			str2+"</font><font color='"+color3+"'>"+str3+"</font>";
    
    	return Html.fromHtml(s2);
    }
   
   public static Spanned formatStringColor5(String str1,String color1, String str2, 
   		String color2,String str3,String color3,String str4,String color4,String str5,String color5){
   	// Uses the same scheme with five parts, concatenated in argument order.
   	String s2 = "<font color='"+color1+"'>"+str1+"</font><font color='"+color2+"'>"+
   			str2+"</font><font color='"+color3+"'>"+str3+
   			"</font><font color='"+color4+"'>"+str4+
   			"</font><font color='"+color5+"'>"+str5+
   			"</font>";
   
   	return Html.fromHtml(s2);
   }
   
   public static String formatStringColorOrg(String str1,String color1, String str2, 
	    		String color2,String str3,String color3){
    	// Builds the same three-part markup as formatStringColor but returns the raw HTML string
    	// unparsed.
    	String s2 = "<font color='"+color1+"'>"+str1+"</font><font color='"+color2+"'>"+
    			str2+"</font><font color='"+color3+"'>"+str3+"</font>";
    return s2;
    }
   
   
   /**
    * <p>将map的value用逗号连接成字符串</p>
    * @param map
    * @return String
    */
    public static String mapToString(Map<String, String> map) {
		// This local buffer is unrelated to the static sb field. Keys are ignored and values
		// follow the map's iteration order; a null value is appended as the text "null". A
		// LinkedHashMap {a=1, b=2} gives "1,2".
		StringBuffer sb = new StringBuffer();
		if (!CommUtil.isEmpty(map)) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// A comma goes before every value except the first, so the result has no leading
				// or trailing comma.
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(entry.getValue());
			}
		}
		return sb.toString();
	}
    
    public static String getPinYinHeadChar(String str) {
		// Clears the shared buffer so that text from a previous call doesn't carry over.
		sb.setLength(0);
		char[] s = str.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < s.length; i++) {
			// Characters above code 128 are looked up as Chinese; all others, including ASCII
			// letters and digits, are copied as is. For example "北京1" gives "bj1".
			if (s[i] > 128) {
				try {
					// Only the first listed reading is used, and only its first letter, which is
					// lowercase and toneless per the format. If the lookup or the indexing throws,
					// that character contributes nothing and the stack trace is printed.
					sb.append(PinyinHelper.toHanyuPinyinStringArray(s[i],
							format)[0].charAt(0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				sb.append(s[i]);
			}
		}
		// toString copies the buffer's contents, so the returned String is unaffected when the
		// next call resets sb.
		return sb.toString();
	}
    
    /**
     * <p>纠正错误的拼音</p>
     * @param str
     * @return
     */
    public static String  correntPinyin(String str){
		// Replaces five exact whole-string values with fixed alternatives. Any other input is
		// returned unchanged, including a longer string that merely contains one of them.
		if(CommUtil.equals(str, "zhongqingshi")){
			str = "chongqingshi";
		}else if(CommUtil.equals(str, "zhangan")){
			str = "changan";
		}else if(CommUtil.equals(str, "zhanganshangyong")){
			str = "changanshangyong";
		}else if(CommUtil.equals(str, "zhangzhengqiche")){
			str = "changzhengqiche";
		}else if(CommUtil.equals(str, "zhangankuayue")){
			str = "changankuayue";
		}
    return str;
}
    
    /**
     * <P>获取中文的16进制</P>
     * @param str
     * @return 各字节16进制拼接成的字符串
     */
    public static String getCnASCII(String str) {
		StringBuffer sBuffer = new StringBuffer();
		// Bytes come from the platform default charset, and each is masked with 0xFF so it prints
		// as 0-ff rather than as a negative number. No zero padding is added, so "A" gives "41"
		// but a byte 0x05 gives "5".
		byte[] bs = str.getBytes();
		for (int i = 0; i < bs.length; i++) {
			sBuffer.append(Integer.toHexString(bs[i] & 0xFF));
		}
		return sBuffer.toString();
	}
    
    /**<P>去掉数字中重复的"."</P>
     * 
     * @param numStr 字符串的数字
     * @param start 第二个"."所在的索引
     * @return
     */
    public static String processDuplicatePoint(String numStr,int start){
    	// Returns null unless numStr has at least two dots; the second indexOf searches for
    	// another dot after the first one.
    	if (CommUtil.isEmpty(numStr) || numStr.indexOf(".") < 0
				|| numStr.indexOf(".", numStr.indexOf(".") + 1) <= 0) {
			return null;
		}
		// start is not checked against the dot positions: whatever character sits at start is
		// removed. "1.2.3" with start 3 gives "1.23", and a start greater than the length makes
		// substring throw StringIndexOutOfBoundsException.
		String str1 = numStr.substring(0, start);
		// 判断start是否是数据字符串中的最后一个元素
		if (start < numStr.length() - 1) {
			str1 += numStr.substring(start + 1, numStr.length());
		}
		
		return str1;
    	
    }
    
    /** 判断匹配字符串的个数
     * 
     * @param regx
     * @param numStr
     * @return
     */
   public static int numSubString(String regx,String numStr){
	   int counter = 0;
	   // Counts non-overlapping matches from left to right: "\\." against "1.2.3" gives 2. A regex
	   // that can match empty text counts one match at each position, including the end.
	   Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(numStr);
		while (matcher.find()) {
			counter++;
		}
	   return counter;
   }
   
   
   public static String replaceCssString(String _contentStr,String old_str,String new_str){
	   if(!CommUtil.isEmpty(_contentStr)){
		   // Every occurrence of old_str, taken literally rather than as a regex, becomes
		   // href="new_str". Empty content is returned unchanged.
		   _contentStr = _contentStr.replace(old_str, "href="+"\""+new_str+"\"");
	   } 
	  return _contentStr;
   }
   
   public static String replaceJsString(String _contentStr,String old_str,String new_str){
	   if(!CommUtil.isEmpty(_contentStr)){
		   // Performs the same literal replacement as replaceCssString, but writes a src attribute
		   // instead.
		   _contentStr = _contentStr.replace(old_str, "src="+"\""+new_str+"\"");
	   } 
	  return _contentStr;
   }
   
   /**
    * Once the document is ready, this script removes paragraph indents, makes images full width
    * with no margin or padding, and narrows and centers the body. It relies on a $ function, as
    * from jQuery, already being loaded in the page.
    */
   private static final String SCRIPT = "<script type=\"text/javascript\" >\n"
			+ "$(function(){\n" + "$(\"p\").css(\"text-indent\",\"0\");\n"
			+ "$(\"img\").css({'width':'100%','margin':'0','padding':'0'});\n"
			+ "$(body).css({\"width\":\"96%\",\"margin\":\" 0 auto\"});\t\n"
			+ "})\n" + "</script>";
   /**
    * <p>添加js代码</p>
    * @param _contentStr
    */
   public static String appendNewsJs(String _contentStr) {
		if (!CommUtil.isEmpty(_contentStr)) {
			// Appended at the very end of the content, after any closing tags it already has.
			_contentStr += SCRIPT;
		}
		return _contentStr;
	}
   
   /**
    * <p>添加广告到新闻中</p>
    * @param _contentStr
    * @param contentStr
    * @return 任一内容为空时返回null
    */
   public static String appendAdvertiseToNews(String _contentStr,String contentStr,String url) {
		if (!CommUtil.isEmpty(_contentStr) && !CommUtil.isEmpty(contentStr)) {
			// The ad block ends with its own </body>, so the replacement puts a centered,
			// full-width linked image just before the end of the body. url is not checked and is
			// inserted exactly as given.
			String advertiseCss = "<div style=\"text-align: center;\">\n"+
				"\t\t<a  href=\"" + url + "\">\n" +
				"\t\t  <img src=\"" +contentStr + "\" width=\"100%\" style=\"font-size: 16px;height:auto;\" />\n"+
				"\t\t</a>\n"+
				"    </div>\n"+
				"    <br/></body>";
				
				// Every "</body>" is replaced, and content without one comes back unchanged. When
				// either string is empty the method returns null, not the original content.
				return _contentStr.replace("</body>", advertiseCss);
		}
		return null;
	}
   
   public static String  inputStreamTOString (InputStream inStream)
   throws Exception{
	   ByteArrayOutputStream   bos   =   new   ByteArrayOutputStream();
       // Reads in 10 KB chunks until read returns -1, so the whole stream is held in memory.
       byte[] buffer = new byte[1024*10];
       int  len = 0;
       while( (len = inStream.read(buffer, 0, buffer.length)) != -1){
           bos.write(buffer, 0, len);
       }
       byte[] data =   bos.toByteArray();
       bos.close();
      // Decodes with the platform default charset. inStream is left open for the caller to close.
      return new String(data);
  }
   
  public static String toString(Object obj) {
	// Null maps to an empty string, never to "null".
	if(obj != null){
		return obj.toString();
	}else{
		return "";
	}
  }

  public static String replaceZero(String str){
	  // Runs only when a dot appears after the first character, so "100" keeps its zeros and ".50"
	  // is left alone. Trailing zeros are stripped first, then a dangling dot: "1.500" gives "1.5"
	  // and "2.00" gives "2".
	  if(str.indexOf(".")>0){
			  // 去掉后面无用的零，如小数点后面全是零则去掉小数点
			  str = str.replaceAll("0+?$", "").replaceAll("[.]$", ""); 
			  }
	  return str;
  }
  /**
   * 替换热线电话
   * @param str
   * @return
   */
  public static String replaceHotLinePhone(String str){
	// Needs at least one comma: with none, temp has a single element and temp[1] throws
	// ArrayIndexOutOfBoundsException. Only the first two pieces are kept, so "ab,cd,ef" gives
	// "ab-cd".
	String[] temp = str.split(",");
	String temp2 = temp[0] + "-" + temp[1];
	return temp2;
  }
  
  /**
   * 替换座机
   * @param str
   * @return
   */
  public static String replaceLandLinePhone(String str){
	// Removes every hyphen; replaceAll takes "-" as a regex, but outside a class it matches only
	// itself, so "12-34-5" gives "12345".
	String temp = str.replaceAll("-", "");
	return temp;
  }
  
  
  /*** 截取字符串内容
    * str
    * */
public static String getSubString(String str){
	// Returns the text between the first "(" and the first ")", so "a(b)c" gives "b". A missing
	// ")", or one that comes before the "(", makes substring throw.
	return str.substring(str.indexOf("(")+1, str.indexOf(")"));
}

/*** 截取字符串内容
  * str
  * */
public static String getSubString2(String str){
	// Returns everything before the first "(", so "a(b)" gives "a". With no "(" present, indexOf
	// returns -1 and substring throws.
	return str.substring(0, str.indexOf("("));
}

//----------------------------------------异常错误码-----------------------------------------------------------------------------------------------
	
	/**
	 * 把错误码转化成错误信息
	 * @param code 错误码
	 * @return 错误信息
	 */
	public static String regErrorS(int code) {
		// Codes not listed reach the empty default, so an unknown code yields an empty message
		// rather than null.
		String errormsg = "";
		switch(code){
		case 216015:
			errormsg = "模块关闭";
			break;
		case 216100:
			errormsg = "非法参数";
			break;
		case 216101:
			errormsg = "参数数量不够";
			break;
		case 216102:
			errormsg = "业务不支持";
			break;
		case 216103:
			errormsg = "参数太长";
			break;
		case 216110:
			errormsg = "APP ID不存在";
			break;
		case 216111:
			errormsg = "非法用户ID";
			break;
		case 216200:
			errormsg = "空的图片";
			break;
		case 216201:
			errormsg = "图片格式错误";
			break;
		case 216202:
			errormsg = "图片大小错误";
			break;	
		case 216300:
			errormsg = "DB错误";
			break;	
		case 216400:
			errormsg = "后端系统错误";
			break;
		case 216401:
			errormsg = "内部错误";
			break;
		case 216500:
			errormsg = "未知错误";
			break;
		case 216600:
			errormsg = "身份证的ID格式错误";
			break;
		case 216601:
			errormsg = "身份证的ID和名字不匹配";
			break;
		case 216630:
			errormsg = "识别错误";
			break;	
		case 216631:
			errormsg = "识别银行卡错误（通常为检测不到银行卡）";
			break;
		case 216632:
			errormsg = "unknown error";
			break;
		case 216633:
			errormsg = "识别身份证错误（通常为检测不到身份证）";
			break;
		case 216634:
			errormsg = "检测错误";
			break;	
		case 216635:
			errormsg = "获取mask图片错误";
			break;
		case 282000:
			errormsg = "业务逻辑层内部错误";
			break;
		case 282001:
			errormsg = "业务逻辑层后端服务错误";
			break;
		case 282100:
			errormsg = "图片压缩转码错误";
	     default:;
		
		}
		return errormsg;
	}

	
	
}
