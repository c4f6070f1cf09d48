/*
 * Checks how KeywordAnalysis rejects keywords and turns accepted ones into patterns with %
 * wildcards.
 */
package org.talvavex.android.scgf.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeywordAnalysisTest {
	private final KeywordAnalysis analysis = new KeywordAnalysis();

	@Test
	public void blankAndOverlongKeywordsAreRejected() {
		assertEquals(KeywordType.EMPTY, analysis.analysis(SearchType.ZIYIN, null).getType());
		assertEquals(KeywordType.EMPTY, analysis.analysis(SearchType.ZIYIN, "  ").getType());
		// 21 characters is one too many; the 20-character keyword below is accepted as HANZI.
		assertEquals(KeywordType.LENG_TOO_LONG,
				analysis.analysis(SearchType.ZIYIN, "一二三四五六七八九十一二三四五六七八九十一").getType());
		assertEquals(KeywordType.HANZI,
				analysis.analysis(SearchType.ZIYIN, "一二三四五六七八九十一二三四五六七八九十").getType());
	}

	@Test
	public void questionMarksAreWildcardsAndAPlainWordMatchesAnywhere() {
		// The input is trimmed, ASCII and full-width question marks both act as wildcards, and the
		// two in a row give a single %.
		assertEquals("春%晓", analysis.analysis(SearchType.ZIYIN, " 春?？晓 ").getResultKeyword());
		assertEquals("%庐山%", analysis.analysis(SearchType.ZIYIN, "庐山").getResultKeyword());
	}
}
