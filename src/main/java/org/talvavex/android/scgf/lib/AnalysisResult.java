/*
 * Carries one search from KeywordAnalysis to the screens that run it. Being Serializable lets
 * DisplayActivity receive it as its analysis_result intent extra and rebuild the list from it.
 */
package org.talvavex.android.scgf.lib;

import java.io.Serializable;

/**
 * What KeywordAnalysis made of a search: the typed keyword, the keyword handed to the searcher and
 * its KeywordType.
 */
public class AnalysisResult implements Serializable {
	/**
	 * Fixed so a serialized result reads back with the same class.
	 */
	private static final long serialVersionUID = 1L;
	private String inputKeyword;
	private String resultKeyword;
	private int type;

	public String getInputKeyword() {
		return inputKeyword;
	}

	public void setInputKeyword(String inputKeyword) {
		this.inputKeyword = inputKeyword;
	}

	public String getResultKeyword() {
		return resultKeyword;
	}

	public void setResultKeyword(String resultKeyword) {
		this.resultKeyword = resultKeyword;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
