/*
 * Turns a raw search keyword into an AnalysisResult holding a type code and a LIKE-style pattern.
 * Blank input and input that is too long are rejected first, before any rewriting.
 */
package org.talvavex.android.scgf.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordAnalysis {

	public AnalysisResult analysis(int searchType,String keyword){
		AnalysisResult result = new AnalysisResult();
		result.setInputKeyword(keyword);

		// A null or all-whitespace keyword yields type EMPTY with an empty result keyword.
		if(keyword==null || keyword.trim().length()==0){
			result.setResultKeyword("");
				result.setType(KeywordType.EMPTY);
				return result;
		}
		// The length is measured before trimming, and an over-long keyword is returned unchanged.
		if(keyword.length() > Defined.KEYWORD_MAX_LEN){

			result.setResultKeyword(keyword);
			result.setType(KeywordType.LENG_TOO_LONG);
			return result;
		}

			// question marks act as wildcards; otherwise match anywhere in the name
			keyword = keyword.trim().replaceAll("[?？]+", "%");
			// Only a keyword without % is wrapped. For example, "马" becomes "%马%", while "一?十" has
			// already become "一%十" and stays as it is.
			if(keyword.indexOf("%") < 0){
				keyword = "%"+keyword+"%";
			}
			result.setResultKeyword(keyword);
			result.setType(KeywordType.HANZI);

		return result;
	}

	@SuppressWarnings("unused")
	private boolean isHanzi(String keyword) {
		Pattern p = Pattern.compile("^[\u4E00-\u9FFF?？，]+$",
				Pattern.DOTALL);
		Matcher m = p.matcher(keyword);
		return m.find();
	}

	@SuppressWarnings("unused")
	private boolean isPinyin(String keyword) {
		Pattern p = Pattern.compile("^[a-zA-Z]+$", Pattern.DOTALL);
		Matcher m = p.matcher(keyword);
		return m.find();
	}
}
