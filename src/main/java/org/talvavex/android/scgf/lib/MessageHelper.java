/*
 * Picks a user message for a KeywordType code: EMPTY gets the input prompt, any code above EMPTY
 * gets the format error, and lower codes get "".
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;

import org.talvavex.android.scgf.R;

public class MessageHelper {
	public static String getMessageOfAnalysisType(Context context,int type){
		String message = "";
		//非法关键字的处理
		if(type == KeywordType.EMPTY){

			message = context.getResources().getString(R.string.msg_input_cy);

		}else if(type>KeywordType.EMPTY){

				message = context.getResources().getString(R.string.keyword_format_err);

		}
		return message;
	}
}
