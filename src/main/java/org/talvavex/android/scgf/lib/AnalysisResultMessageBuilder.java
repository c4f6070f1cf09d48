/*
 * Turns an AnalysisResult into a user-facing message built from the app's string resources. Error
 * types select a specific error string, with a generic one as fallback. Other types select a title
 * format that is filled with the result keyword. The message is built on the first getMessage call
 * and cached, so later changes to the result are not reflected.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;

import org.talvavex.android.scgf.R;

public class AnalysisResultMessageBuilder {
	
	private Context context;
	private AnalysisResult result;
	/**
	 * Null until getMessage first builds it; later calls reuse it.
	 */
	private String message = null;
	
	public AnalysisResultMessageBuilder(Context context, AnalysisResult result) {
		this.context = context;
		this.result = result;
	}
	
	/**
	 * Types 900 and above count as errors. The non-error titles are keyed by types 100 to 106.
	 */
	public boolean hasError() {
		// A single threshold decides, so any new error type must be numbered at or above
		// KeywordType.EMPTY.
		return result.getType() >= KeywordType.EMPTY;
		
	}
	
	public String getMessage() {
		
		if(message == null) {			
			if(hasError()) {
				int mkey = R.string.sm_err_word;
				// Unlisted error types fall back to the generic sm_err_word text.
				switch(result.getType()) {
					case KeywordType.EMPTY:
						mkey = R.string.sm_empty;
						break;
					case KeywordType.LENG_TOO_LONG:
						mkey = R.string.sm_too_long;
						break;
					case KeywordType.ILLEGALITY_CANG:
						mkey = R.string.sm_err_cang;
						break;
					case KeywordType.ILLEGALITY_WUBI:
						mkey = R.string.sm_err_wubi;
						break;
					default:
						mkey = R.string.sm_err_word;
						break;
				}
				message = context.getResources().getString(mkey);
			}else {
				int mkey = R.string.sm_result_title;
				// Unlisted non-error types get the generic sm_result_title format.
				switch(result.getType()) {
					case KeywordType.HANZI:
						mkey = R.string.sm_hanzi_title;
						break;
					case KeywordType.PRON:
						mkey = R.string.sm_pinyin_title;
						break;
					case KeywordType.ZHUYIN:
						mkey = R.string.sm_zhuyin_title;
						break;
					case KeywordType.CANGJIE:
						mkey = R.string.sm_cang_title;
						break;
					case KeywordType.WUBI:
						mkey = R.string.sm_wubi_title;
						break;
					case KeywordType.BUSHOU:
						mkey = R.string.sm_bushou_title;
						break;
					case KeywordType.BIHUA:
						mkey = R.string.sm_bihua_title;
						break;
					default:
						mkey = R.string.sm_result_title;
						break;
				}
								
				String title = context.getResources().getString(mkey);
				// String.format inserts the analysed keyword into the chosen title. Extra
				// arguments are ignored when a title has no placeholder.
				message = String.format(title, result.getResultKeyword());
			}
		}
		
		return message;		
	}
}
