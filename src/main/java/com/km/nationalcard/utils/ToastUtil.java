/*
 * Shows a short-duration Android toast with the given message on the given context.
 */
package com.km.nationalcard.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	/** 短显示的吐司
	 * 
	 * @param msg 显示的信息
	 */
	public static void shortToast(Context mContext,String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
