/*
 * Builds and caches a traditional-Chinese HTML page for a Chengyu entry. The page has a fixed
 * head, a title with pinyin and optional zhuyin, six collapsible sections, one link per character
 * of the name, a caller-supplied extra block and a footer. A ContentInfo record, parsed from a
 * settings string by setContentInfoString, decides the slot each section takes and whether it
 * starts expanded, and setAddHtml supplies the extra block. Both must be set before genernate,
 * which stores the item in a field that genernateHtml then reads. It builds only when the item has
 * no HTML yet, so later settings never change a page already stored on the item.
 */
package org.talvavex.android.scgf.lib;

/**
 * 繁體中文的成語解釋頁面構造類
 *
 */
public class TwChengyuHtmlBuilder implements ChengyuHtmlBuilder {

	private static final String CLEAR = "<div class=\"clear\"></div>";
	/**
	 * The first three section headers start expanded (shrink icon, display:block) and the last
	 * three start collapsed; genernateHtml rewrites both strings to match ContentInfo.
	 */
	private static final String MEANING_HEADER = "<h4 id=\"h_meaning\" name=\"h_meaning\"  onclick=\"expandOrShrink('meaning')\"><span>\u91cb\u7fa9</span><img id=\"img_meaning\" src=\"images/shrink.png\" /></h4>" +
			                                     "<div id=\"div_meaning\" style=\"display:block;\">";
	private static final String ORIGINDESC_HEADER = "<h4 id=\"h_origindesc\" name=\"h_origindesc\" onclick=\"expandOrShrink('origindesc')\"><span>\u5178\u6e90\u8aaa\u660e</span><img id=\"img_origindesc\" src=\"images/shrink.png\" /></h4>" +
			                                        "<div id=\"div_origindesc\" style=\"display:block;\">";
	private static final String ORIGIN_HEADER = "<h4 id=\"h_origin\" name=\"h_origin\" onclick=\"expandOrShrink('origin')\"><span>\u5178\u6e90</span><img id=\"img_origin\" src=\"images/shrink.png\" /></h4>" +
			                                        "<div id=\"div_origin\" style=\"display:block;\">";
	private static final String BOOK_HEADER = "<h4 id=\"h_book\" name=\"h_book\" onclick=\"expandOrShrink('book')\"><span>\u66f8\u8b49</span><img id=\"img_book\" src=\"images/expand.png\" /></h4>" +
			                                  "<div id=\"div_book\" style=\"display:none;\">";
	private static final String RECOGNIZE_HEADER = "<h4 id=\"h_recognize\" name=\"h_recognize\" onclick=\"expandOrShrink('recognize')\"><span>\u8fa8\u8b58</span><img id=\"img_recognize\" src=\"images/expand.png\" /></h4>" +
			                                       "<div id=\"div_recognize\" style=\"display:none;\">";
	private static final String GRAMMAR_HEADER = "<h4 id=\"h_grammar\" name=\"h_grammar\" onclick=\"expandOrShrink('grammar')\"><span>\u7528\u6cd5</span><img id=\"img_grammar\" src=\"images/expand.png\" /></h4>" +
			                                       "<div id=\"div_grammar\" style=\"display:none;\">";
	/**
	 * Assembled once in the static block and used as the start of every generated page.
	 */
	private static final String HEADER;
	private static final String FOOTER = "<div style=\"height: 10px;\" /></body></html>"; 

	/**
	 * Letters naming the sections inside the order part of the settings string; a letter's
	 * position in that part becomes the section's slot on the page.
	 */
	private static final String MEANING = "A";
	private static final String ORIGINDESC = "B";
	private static final String ORIGIN = "C";
	private static final String BOOK = "D";
	private static final String RECOGNIZE = "E";
	private static final String GRAMMAR = "F";
	
	/**
	 * Set by genernate and read by genernateHtml, so one builder instance serves one item at a
	 * time.
	 */
	private Chengyu item;
	private ContentInfo contentInfo;
	/**
	 * Kept non-null so genernateHtml can append it without a check.
	 */
	private String addHtml = "";

	static {
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" ");
		sb.append("\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html ");
		sb.append("xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" ");
		sb.append("content=\"text/html; charset=UTF-8\"/><link href=\"chengyu.css\" ");
		sb.append("rel=\"stylesheet\" type=\"text/css\" /><script language=\"javascript\" ");
		sb.append("type=\"text/javascript\" src=\"");
		sb.append("chengyu.js");
		sb.append("\"></script></head><body onload=\"onLoad()\">");
		HEADER = sb.toString();
	}
	
	public TwChengyuHtmlBuilder() {
		contentInfo = ContentInfo.getDefault();
	}

	@Override
	public void setAddHtml(String addHtml) {
		this.addHtml = addHtml;
		// A null argument becomes empty, so the extra div is still written but stays empty.
		if (this.addHtml == null) this.addHtml = "";
	}
	
	@Override
	public void setContentInfoString(String contentInfoString) {
		// The shortest form accepted is 13 characters: six order letters, a comma and six flags,
		// e.g. "ABCDEF,111000".
		if (contentInfoString == null || contentInfoString.length() < 13) {
			contentInfo = ContentInfo.getDefault();
		} else {
			// Splits on each single comma; only the first two parts are used.
			String[] tmp = contentInfoString.split("[\\,]{1}");
			if (tmp == null || tmp.length < 2) {
				contentInfo = ContentInfo.getDefault();
			} else {
				String order = tmp[0];
				String expand = tmp[1];
				if (order.length() < 6 || expand.length() < 6) { //任一部分長度不足，就使用默認配置
					contentInfo = ContentInfo.getDefault();
				} else {
					ContentInfo defaultContentInfo = ContentInfo.getDefault(); //索引無效時使用
					// For "BACDEF,011000", MEANING is found at 1, so meaning takes slot 1 and
					// reads expand[1]='1' (expanded), while ORIGINDESC is found at 0 and reads
					// expand[0]='0' (collapsed).
					int indexMeaning = order.indexOf(MEANING);
					int indexOrigindesc = order.indexOf(ORIGINDESC);
					int indexOrigin = order.indexOf(ORIGIN);
					int indexBook = order.indexOf(BOOK);
					int indexRecognize = order.indexOf(RECOGNIZE);
					int indexGrammar = order.indexOf(GRAMMAR);
					// A single missing letter discards the whole string instead of mixing defaults
					// with parsed values.
					if (indexMeaning < 0 || indexOrigindesc < 0 || indexOrigin < 0 ||
						indexBook < 0 || indexRecognize < 0 || indexGrammar < 0) {
						contentInfo = defaultContentInfo;
					} else {
						// When the order part holds the six letters once each, the indices form a
						// permutation of 0 to 5, so every slot of the contents array in
						// genernateHtml gets one section. Each flag is read from the expand part
						// at the section's own index, so the two parts are parallel strings.
						contentInfo = new ContentInfo();
						contentInfo.setMeaningIndex(indexMeaning);
						contentInfo.setMeaningExpand(expand.substring(indexMeaning, indexMeaning + 1).equals("1"));
						contentInfo.setOrigindescIndex(indexOrigindesc);
						contentInfo.setOrigindescExpand(expand.substring(indexOrigindesc, indexOrigindesc + 1).equals("1"));
						contentInfo.setOriginIndex(indexOrigin);
						contentInfo.setOriginExpand(expand.substring(indexOrigin, indexOrigin + 1).equals("1"));
						contentInfo.setBookIndex(indexBook);
						contentInfo.setBookExpand(expand.substring(indexBook, indexBook + 1).equals("1"));
						contentInfo.setRecognizeIndex(indexRecognize);
						contentInfo.setRecognizeExpand(expand.substring(indexRecognize, indexRecognize + 1).equals("1"));
						contentInfo.setGrammarIndex(indexGrammar);
						contentInfo.setGrammarExpand(expand.substring(indexGrammar, indexGrammar + 1).equals("1"));
					}
				}
			}
		}
	}

	@Override
	public void genernate(Chengyu item) {
		this.item = item;
		// Any non-blank HTML already on the item is kept, so a page is built at most once per item
		// and later calls do nothing.
		if (item.getHtml() == null || item.getHtml().trim().length() <= 0) {
			String html = genernateHtml();
			item.setHtml(html);
		}
	}

	private String getRefLabel() {
		return "\u53c3\u8003: ";
	}

	private String getSynonymLabel() {
		return "\u8fd1\u7fa9: ";
	}

	private String getAntonymLabel() {
		return "\u53cd\u7fa9: ";
	}

	/**
	 * %1$s takes the linked main-entry name from buildNameLink, placed inside the fixed label
	 * text.
	 */
	private String getRefMeaningLabel(String link) {
		String r = "\u6b64\u8655\u6240\u5217\u70ba\u300c%1$s\u300d\u4e4b\u91cb\u7fa9";
		return String.format(r, link);
	}

	private String getRefOriginLabel(String link) {
		String r = "\u6b64\u8655\u6240\u5217\u70ba\u300c%1$s\u300d\u4e4b\u5178\u6e90";
		return String.format(r, link);
	}

	private String getRefOrigindescLabel(String link) {
		String r = "\u6b64\u8655\u6240\u5217\u70ba\u300c%1$s\u300d\u4e4b\u5178\u6e90\u8aaa\u660e";
		return String.format(r, link);
	}

	/**
	 * 生成成語解釋html頁面
	 */
	private String genernateHtml() {
		StringBuffer sb = new StringBuffer(HEADER);
		int type = item.getType();
		// Types 1 and 2 get the maintitle class on the heading; every other type gets a plain h2.
		if (type == 1 || type == 2) {
			sb.append("<h2 class=\"maintitle\">");
		} else {
			sb.append("<h2>");
		}
		sb.append(item.getName() + "</h2>");
		sb.append("<span class=\"pinyin\">" + item.getPinyin() + "</span>");
		String zhuyin =  item.getZhuyin();
		if (zhuyin != null && zhuyin.length() > 0) {
			sb.append("<br />");
			//注音中的空格換成全角空格
			zhuyin = zhuyin.replaceAll(" ", "\u3000");
			sb.append("<span class=\"zhuyin\">" + zhuyin + "</span>");
		}
		String mainname = item.getMainname();
		// For entries whose type is not 1 and that name a main entry, the meaning,
		// origin-description and origin sections each get a line linking to that entry.
		boolean haveRef = (item.getType() != 1 && mainname != null);
		String s;
		// Each section's HTML is stored at its slot from contentInfo, and the slots are
		// concatenated in index order afterwards. A section with no content stores an empty
		// string, so its slot adds nothing.
		String[] contents = new String[6];
		//順序1.釋義
		StringBuffer subSb = new StringBuffer();
		// Meaning is written even when its text is empty, unlike the other five sections, which
		// are skipped when blank.
		s = MEANING_HEADER;
		if (!contentInfo.isMeaningExpand()) {
			// Only the div style carries display:block, so these two replacements flip the icon
			// and the body's visibility together.
			s = s.replace("images/shrink.png", "images/expand.png");
			s = s.replace("display:block;", "display:none;");
		}
		subSb.append(s);
		if (haveRef) {
			subSb.append("<span class=\"mainname\">" + getRefMeaningLabel(buildNameLink(mainname)) + "</span>");
		}
		subSb.append(item.getMeaning());
		String ref = buildRelLinks(getRefLabel(), item.getRef());
		String synonym = buildRelLinks(getSynonymLabel(), item.getSynonym());
		String antonym = buildRelLinks(getAntonymLabel(), item.getAntonym());
		// The list is opened only when at least one of the three related lines is non-empty, so
		// there is no empty ul.
		if (ref.length() != 0 || synonym.length() != 0 || antonym.length() != 0) {
			subSb.append("<ul>");
			subSb.append(ref);
			subSb.append(synonym);
			subSb.append(antonym);
			subSb.append("</ul>");
		}
		subSb.append("</div>");
		contents[contentInfo.getMeaningIndex()] = subSb.toString();
		//順序2.典源說明
		StringBuffer subSb1 = new StringBuffer();
		String value = item.getOrigindesc();
		if (value != null && value.trim().length() > 0) {
			s = ORIGINDESC_HEADER;
			if (!contentInfo.isOrigindescExpand()) {
				s = s.replace("images/shrink.png", "images/expand.png");
				s = s.replace("display:block;", "display:none;");
			}
			subSb1.append(s);
			if (haveRef) {
				subSb1.append("<span class=\"mainname\">" + getRefOrigindescLabel(buildNameLink(mainname)) + "</span>");
			}
			subSb1.append(value);
			subSb1.append("</div>");
		}
		contents[contentInfo.getOrigindescIndex()] = subSb1.toString();
		//順序3.典源
		StringBuffer subSb2 = new StringBuffer();
		value = item.getOrigin();
		if (value != null && value.trim().length() > 0) {
			s = ORIGIN_HEADER;
			if (!contentInfo.isOriginExpand()) {
				s = s.replace("images/shrink.png", "images/expand.png");
				s = s.replace("display:block;", "display:none;");
			}
			subSb2.append(s);			
			if (haveRef) {
				subSb2.append("<span class=\"mainname\">" + getRefOriginLabel(buildNameLink(mainname)) + "</span><br/><br/>");
			}
			subSb2.append(value);
			subSb2.append("</div>");
		}
		contents[contentInfo.getOriginIndex()] = subSb2.toString();
		//順序4.書證
		StringBuffer subSb3 = new StringBuffer();
		value = item.getBook();
		if (value != null && value.trim().length() > 0) {
			s = BOOK_HEADER;
			// The last three headers default to collapsed, so here the swap runs the other way and
			// happens only when the flag asks for expanded.
			if (contentInfo.isBookExpand()) {
				s = s.replace("images/expand.png", "images/shrink.png");
				s = s.replace("display:none;", "display:block;");
			}
			subSb3.append(s);
			subSb3.append(value);
			subSb3.append("</div>");
		}
		contents[contentInfo.getBookIndex()] = subSb3.toString();
		//順序5.辨識
		StringBuffer subSb4 = new StringBuffer();
		value = item.getRecognize();
		if (value != null && value.trim().length() > 0) {
			s = RECOGNIZE_HEADER;
			if (contentInfo.isRecognizeExpand()) {
				s = s.replace("images/expand.png", "images/shrink.png");
				s = s.replace("display:none;", "display:block;");
			}
			subSb4.append(s);
			subSb4.append(value);
			subSb4.append("</div>");
		}
		contents[contentInfo.getRecognizeIndex()] = subSb4.toString();
		//順序6.用法
		StringBuffer subSb5 = new StringBuffer();
		value = item.getGrammar();
		if (value != null && value.trim().length() > 0) {
			s = GRAMMAR_HEADER;
			if (contentInfo.isGrammarExpand()) {
				s = s.replace("images/expand.png", "images/shrink.png");
				s = s.replace("display:none;", "display:block;");
			}
			subSb5.append(s);
			subSb5.append(value);
			subSb5.append("</div>");
		}
		contents[contentInfo.getGrammarIndex()] = subSb5.toString();
		//按順序加入
		for (int i = 0; i < contents.length; i++) {
			s = contents[i];
			sb.append(s);
		}
		sb.append(CLEAR);
		// The per-character link list always follows the sections, fenced by clear divs on both
		// sides.
		String hanziLink = buildHanziLink(item.getName());
		sb.append(hanziLink);
		sb.append(CLEAR);
		//加入其他顯示的內容
		sb.append("<div id=\"addDiv\">" + addHtml + "</div>");
		sb.append(FOOTER);
		return sb.toString();
	}
	
	/**
	 * 生成指向成語的相對連接，供解析使用
	 */
	private String buildNameLink(String name) {
		// The link target is "chengyu/" followed by the raw name, and the visible text is the same
		// name.
		String url = "chengyu/" + name;
		return "<a href=\"" + url + "\">" + name + "</a>";
	}
	
	private String buildHanziLink(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divHanzi\"><ul id=\"listHanzi\">");
		// Works one char at a time, so each UTF-16 unit becomes its own list item.
		for (int i = 0; i < name.length(); i++) {
			String zi = name.substring(i, i + 1);
			if ("\uff0c".equals(zi) || ",".equals(zi)) { //過濾全角的逗號與半角的逗號
				continue;
			}
			sb.append("<li><a href=\"");
			//此處使用自定義協議的漢字連接
			sb.append("talvavex://hanzi/");
			sb.append(zi);
			sb.append("\">");
			sb.append(zi);
			sb.append("</a></li>");
		}
		sb.append("</ul></div>");
		return sb.toString();
	}
	
	/**
	 * 構造參考，近義或反義內容
	 * @param prefix 標籤
	 * @param line 以逗號分隔的內容
	 */
	private String buildRelLinks(String prefix, String line) {
		if (line == null || line.trim().length() == 0) return "";
		if (prefix == null) prefix = "";
		// Runs of commas count as one separator, so "X,,Y" gives two items.
		String[] arr = line.split("[\\,]+");
		StringBuffer linkSb = new StringBuffer();
		for (String ref : arr) {
			// An item written as <a>X</a> loses its tags and becomes a link to entry X; other
			// items stay plain text.
			if (ref.startsWith("<a>")) {
				ref = ref.replace("<a>", "").replace("</a>", "");
				linkSb.append(", " + buildNameLink(ref));
			} else {
				linkSb.append(", " + ref);
			}
		}
		// Every item was prefixed with ", ", so dropping the first two characters removes the
		// leading separator. For example, "<a>X</a>,Y" gives the link to X followed by ", Y".
		String link = linkSb.toString().substring(2);
		return "<li><span>" + prefix + "</span>" + link + "</li>";
	}
	
	/**
	 * 內存中保存的內容展開情況記錄。使用位置索引後跟1或0表示
	 */
	static class ContentInfo {
		
		/**
		 * Each index is the section's slot on the page (0 to 5), and each flag tells whether that
		 * section starts expanded.
		 */
		private int meaningIndex;     //釋義
		private boolean meaningExpand;
		private int origindescIndex;  //典源說明
		private boolean origindescExpand;
		private int originIndex;      //典源
		private boolean originExpand;
		private int bookIndex;        //書證
		private boolean bookExpand;
		private int recognizeIndex;   //辨識
		private boolean recognizeExpand;
		private int grammarIndex;     //用法
		private boolean grammarExpand;
		
		/**
		 * Keeps the sections in declaration order, slots 0 to 5, with meaning, origin description
		 * and origin expanded and book, recognize and grammar collapsed. It is used whenever the
		 * settings string fails a check.
		 */
		public static ContentInfo getDefault() {
			ContentInfo info = new ContentInfo();
			info.setMeaningIndex(0);
			info.setMeaningExpand(true);
			info.setOrigindescIndex(1);
			info.setOrigindescExpand(true);
			info.setOriginIndex(2);
			info.setOriginExpand(true);
			info.setBookIndex(3);
			info.setBookExpand(false);
			info.setRecognizeIndex(4);
			info.setRecognizeExpand(false);
			info.setGrammarIndex(5);
			info.setGrammarExpand(false);
			return info;
		}
		
		public int getMeaningIndex() {
			return meaningIndex;
		}
		public void setMeaningIndex(int meaningIndex) {
			this.meaningIndex = meaningIndex;
		}
		public boolean isMeaningExpand() {
			return meaningExpand;
		}
		public void setMeaningExpand(boolean meaningExpand) {
			this.meaningExpand = meaningExpand;
		}
		public int getOrigindescIndex() {
			return origindescIndex;
		}
		public void setOrigindescIndex(int origindescIndex) {
			this.origindescIndex = origindescIndex;
		}
		public boolean isOrigindescExpand() {
			return origindescExpand;
		}
		public void setOrigindescExpand(boolean origindescExpand) {
			this.origindescExpand = origindescExpand;
		}
		public int getOriginIndex() {
			return originIndex;
		}
		public void setOriginIndex(int originIndex) {
			this.originIndex = originIndex;
		}
		public boolean isOriginExpand() {
			return originExpand;
		}
		public void setOriginExpand(boolean originExpand) {
			this.originExpand = originExpand;
		}
		public int getBookIndex() {
			return bookIndex;
		}
		public void setBookIndex(int bookIndex) {
			this.bookIndex = bookIndex;
		}
		public boolean isBookExpand() {
			return bookExpand;
		}
		public void setBookExpand(boolean bookExpand) {
			this.bookExpand = bookExpand;
		}
		public int getRecognizeIndex() {
			return recognizeIndex;
		}
		public void setRecognizeIndex(int recognizeIndex) {
			this.recognizeIndex = recognizeIndex;
		}
		public boolean isRecognizeExpand() {
			return recognizeExpand;
		}
		public void setRecognizeExpand(boolean recognizeExpand) {
			this.recognizeExpand = recognizeExpand;
		}
		public int getGrammarIndex() {
			return grammarIndex;
		}
		public void setGrammarIndex(int grammarIndex) {
			this.grammarIndex = grammarIndex;
		}
		public boolean isGrammarExpand() {
			return grammarExpand;
		}
		public void setGrammarExpand(boolean grammarExpand) {
			this.grammarExpand = grammarExpand;
		}
		
	}
	
}
