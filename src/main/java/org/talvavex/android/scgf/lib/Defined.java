/*
 * Shared constants: default font and page sizes, the poem table name and a joined FROM fragment,
 * the log tag, a keyword length limit, and the content-layout key with its default value.
 */
package org.talvavex.android.scgf.lib;

public class Defined {
    public static final int DEFAULT_FONT_SIZE = 18;
    public static final int PAGE_SIZE = 50;

    public static final String TABLE_NAME = "poem";
    /**
     * Joins each poem to its author and the author's nian row; the leading and trailing spaces
     * allow direct concatenation into a query.
     */
    public static final String TABLE_VIEW = " poem p left join author a on p.author_guid = a.guid left join nian n on a.nian = n.n_id ";


    public static final String DEBUG_CAT = "ChengyuTong";

    public static final int KEYWORD_MAX_LEN = 20;

    public static final String CONTENT_TYPE_KEY = "contentTypeInfo";
	/**
	 * Order letters, a comma, then expand flags, the form
	 * CnChengyuHtmlBuilder.setContentInfoString parses; only position 1, letter A, is open.
	 */
	public static final String DEFAULT_CONTENT_TYPE_INFO = "CABDEFG,010000";
}
