/*
 * Builds a full XHTML page for one chengyu entry and stores it on the entry. A comma-separated
 * order/expand string, parsed by setContentInfoString into a ContentInfo, decides which slot each
 * of six sections takes and whether it starts open. setAddHtml supplies extra markup for the foot
 * of the page. genernate keeps the entry in a field and, only when the entry has no HTML yet, runs
 * genernateHtml. That method writes the title, pinyin and zhuyin, fills the six slots, then
 * appends per-character links and the extra markup, so layout and extra markup must be set before
 * genernate.
 */
package org.talvavex.android.scgf.lib;

import org.talvavex.android.scgf.MyApplication;
import org.talvavex.android.scgf.R;

public class CnChengyuHtmlBuilder implements ChengyuHtmlBuilder {
	/**
	 * Each letter codes one section in the order string: A MEANING, B ORIGINDESC, C ORIGIN, D
	 * BOOK, E RECOGNIZE, F GRAMMAR; the position of the letter in that string becomes the
	 * section's slot on the page.
	 */
	private static final String ORIGIN = "C";
	private static final String ORIGINDESC = "B";
	private static final String MEANING = "A";
	private static final String BOOK = "D";
	private static final String RECOGNIZE = "E";
	private static final String GRAMMAR = "F";

	/**
	 * Per-section layout: each index is a slot from 0 to 5 in the page's section array, and each
	 * flag says whether that section starts open.
	 */
	static class ContentInfo {
		private int meaningIndex;
		private boolean meaningExpand;
		private int origindescIndex;
		private boolean origindescExpand;
		private int originIndex;
		private boolean originExpand;
		private int bookIndex;
		private boolean bookExpand;
		private int recognizeIndex;
		private boolean recognizeExpand;
		private int grammarIndex;
		private boolean grammarExpand;
		
		/**
		 * Default layout keeps declaration order with the first three sections open and book,
		 * recognize and grammar closed, which matches how their header constants are written.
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
	
	private static final String HEADER = 
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
			"<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
			"<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>" +
			"<link href=\"chengyu.css\" rel=\"stylesheet\" type=\"text/css\" />" +
			"<script language=\"javascript\" type=\"text/javascript\" src=\"chengyu.js\"></script>" +
			"</head><body onload=\"onLoad()\">";
	private static final String FOOTER = 
			"<div style=\"height: 10px;\" /></body></html>";	
	private static final String CLEAR = "<div class=\"clear\"></div>";
	
	/**
	 * Closed-by-default headers use a hidden div and expand.png. Each passes its section name to
	 * expandOrShrink, and its h_, img_ and div_ ids carry the same name. genernateHtml opens them
	 * by plain string replacement, so the exact substrings images/expand.png and display:none;
	 * must not change.
	 */
	private static final String GRAMMAR_HEADER = "<h4 id=\"h_grammar\" name=\"h_grammar\" onclick=\"expandOrShrink('grammar')\"><span>用法</span><img id=\"img_grammar\" src=\"images/expand.png\" /></h4>" +
			"<div id=\"div_grammar\" style=\"display:none;\">";	
	private static final String RECOGNIZE_HEADER = "<h4 id=\"h_recognize\" name=\"h_recognize\" onclick=\"expandOrShrink('recognize')\"><span>辨识</span><img id=\"img_recognize\" src=\"images/expand.png\" /></h4>" +
			"<div id=\"div_recognize\" style=\"display:none;\">";	
	private static final String BOOK_HEADER = "<h4 id=\"h_book\" name=\"h_book\" onclick=\"expandOrShrink('book')\"><span>书证</span><img id=\"img_book\" src=\"images/expand.png\" /></h4>" +
			"<div id=\"div_book\" style=\"display:none;\">";
	/**
	 * Open-by-default headers use display:block and shrink.png; closing one swaps exactly
	 * images/shrink.png and display:block; so those substrings must stay as written.
	 */
	private static final String MEANING_HEADER = "<h4 id=\"h_meaning\" name=\"h_meaning\"  onclick=\"expandOrShrink('meaning')\"><span>正文.赏析</span>" +
			"<img id=\"img_meaning\" src=\"images/shrink.png\" /></h4>" +
			"<div id=\"div_meaning\" style=\"display:block;\">";
	private static final String ORIGIN_HEADER = "<h4 id=\"h_origin\" name=\"h_origin\" onclick=\"expandOrShrink('origin')\"><span>关于作者</span>" +
			"<img id=\"img_origin\" src=\"images/shrink.png\" /></h4>" +
			"<div id=\"div_origin\" style=\"display:block;\">";	
	private static final String ORIGINDESC_HEADER = "<h4 id=\"h_origindesc\" name=\"h_origindesc\" onclick=\"expandOrShrink('origindesc')\"><span>典源说明</span>" +
			"<img id=\"img_origindesc\" src=\"images/shrink.png\" /></h4>" +
			"<div id=\"div_origindesc\" style=\"display:block;\">";	

	/**
	 * Extra markup placed inside addDiv at the end of each generated page; setAddHtml keeps it
	 * non-null.
	 */
	private String addHtml = "";
	private Chengyu item;
	/**
	 * Stays at the default layout until setContentInfoString replaces it.
	 */
	private ContentInfo contentInfo = ContentInfo.getDefault();
	
	@Override
	public void setAddHtml(String html) {
		this.addHtml = html;
		// Null becomes empty so the addDiv wrapper stays empty instead of receiving the text null
		// from string concatenation.
		if (this.addHtml == null ) {
			this.addHtml = "";
		}
	}

	@Override
	public void setContentInfoString(String info) {
		// Expected form is order,expand, for example CABDEFG,010000 (14 characters); a null string
		// or one shorter than 13 characters falls back to the default layout.
		if (info == null || info.length() < 13) {
			contentInfo = ContentInfo.getDefault();
			return;
		}
		
		
		// Splits on each single comma; only the first two parts are read.
		String[] tmp = info.split("[\\,]{1}");
		if (tmp == null || tmp.length < 2) {
			contentInfo = ContentInfo.getDefault();
			return;			
		}
		
		String order = tmp[0];
		String expand = tmp[1];
			
		// Both parts need at least six characters, because the expand flags are read at the same
		// positions as the order letters.
		if (order.length() < 6 || expand.length() < 6) {
			contentInfo = ContentInfo.getDefault();
			return;
		}
		
		ContentInfo defaultContentInfo = ContentInfo.getDefault();
		// Each section's slot is the first position of its letter. For CABDEFG the positions are
		// C=0, A=1, B=2, D=3, E=4, F=5, so origin comes first and meaning second.
		int indexMeaning = order.indexOf(MEANING);
		int indexOrigindesc = order.indexOf(ORIGINDESC);
		int indexOrigin = order.indexOf(ORIGIN);
		int indexBook = order.indexOf(BOOK);
		int indexRecognize = order.indexOf(RECOGNIZE);
		int indexGrammar = order.indexOf(GRAMMAR);
		
		// If any of the six letters is absent the whole string is ignored and the default layout
		// used.
		if (indexMeaning < 0 || indexOrigindesc < 0 || indexOrigin <0 || indexBook < 0 
				|| indexRecognize < 0 || indexGrammar < 0) {
			contentInfo = defaultContentInfo;
			return;
		}
		
		contentInfo = new ContentInfo();
		contentInfo.setMeaningIndex(indexMeaning);
		// A section is open only when the expand character at its letter's position is 1; with
		// expand 010000 only position 1 holds 1, so only meaning opens.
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

	@Override
	public void genernate(Chengyu item) {
		// Kept in a field because genernateHtml reads the entry from it.
		this.item = item;

		// An entry that already carries non-blank HTML is left untouched, so later layout or
		// addHtml changes never reach it.
		if (item.getHtml() == null  || item.getHtml().trim().length() <= 0) {
			String html = genernateHtml();
			item.setHtml(html);	
		}
	}
	
	private String getRefLabel() {
		return "参考: ";
	}
	
	private String getSynonymLabel() {
		// Unlike the other labels, this one comes from the app's string resources.
		return MyApplication.getInstance().getString(R.string.category);
	}
	
	private String getAntonymLabel() {
		return "反义: ";
	} 
	
	/**
	 * These three notes say the shown text belongs to the linked main entry, with the link
	 * substituted for %1$s.
	 */
	private String getRefMeaningLabel(String link) {
		String r = "此处所列为「%1$s」之释义";
		return String.format(r, link);
	}
	
	private String getRefOriginLabel(String link) {
		String r = "此处所列为「%1$s」之典源";
		return String.format(r, link);
	}
	
	private String getRefOrigindescLabel(String link) {
		String r = "此处所列为「%1$s」之典源说明";
		return String.format(r, link);
	}	

	private String genernateHtml() {
		StringBuffer sb = new StringBuffer(HEADER);
		
		int type = item.getType();
		// Types 1 and 2 get the maintitle heading class; every other type gets a plain h2.
		if (type == 1 || type == 2) {
			sb.append("<h2 class=\"maintitle\">");
		}
		else {
			sb.append("<h2>");
		}
		sb.append(item.getName() + "</h2>");
		
		sb.append("<span class=\"pinyin\">" + item.getPinyin() + "</span>");
		
		String zhuyin = item.getZhuyin();
		if (zhuyin != null && zhuyin.length() > 0) {
			sb.append("<br />");
			// ASCII spaces become ideographic full-width spaces in the zhuyin line.
			zhuyin = zhuyin.replaceAll(" ", "　");
			sb.append("<span class=\"zhuyin\">" + zhuyin + "</span>");
		}
		
		String mainname = item.getMainname();
		// Type 1 entries never show the main-entry note; other types show it whenever mainname is
		// non-null.
		boolean haveRef =  (item.getType() == 1) ? false: (mainname != null) ;
		
		
		// One slot per section, filled at the index chosen by contentInfo and emitted in slot
		// order further down.
		String[] contents = new String[6];
		StringBuffer subSb = null;
		String header = null; 
		String value = null;
		
		subSb = new StringBuffer();
		header = MEANING_HEADER;
		// The meaning section is emitted even when its text is blank; closing it swaps the icon
		// and the display style in the open header.
		if (!contentInfo.isMeaningExpand()) {
			header = header.replace("images/shrink.png", "images/expand.png");
			header = header.replace("display:block;", "display:none;");	
		}		
		subSb.append(header);
		if (haveRef) {
			subSb.append("<span class=\"mainname\">" + this.getRefMeaningLabel(buildNameLink(mainname)) + "</span>");
		}
		subSb.append(item.getMeaning());
		
		String ref = this.buildRelLinks(this.getRefLabel(), item.getRef());
		String synonym = this.buildRelLinks(this.getSynonymLabel(), item.getSynonym());
		String antonym = this.buildRelLinks(this.getAntonymLabel(), item.getAntonym());
		
		// The list is added only when at least one of reference, synonym and antonym has entries.
		if (ref.length() != 0 || synonym.length() != 0 || antonym.length() != 0) {
			subSb.append("<ul>");
			subSb.append(ref);
			subSb.append(synonym);
			subSb.append(antonym);
			subSb.append("</ul>");
		}

		subSb.append("</div>");
		contents[contentInfo.getMeaningIndex()] = subSb.toString(); 
		
		// 典源说明
		subSb = new StringBuffer();
		// A blank section puts an empty string in its slot, so it vanishes from the page while the
		// other slots keep their order.
		value = item.getOrigindesc();
		if (value != null && value.trim().length() > 0) {
			header = ORIGINDESC_HEADER;
			if (!contentInfo.isOrigindescExpand()) {
				header = header.replace("images/shrink.png", "images/expand.png");
				header = header.replace("display:block;", "display:none;");	
			}
			subSb.append(header);
			if (haveRef) {
				subSb.append("<span class=\"mainname\">" + this.getRefOrigindescLabel(buildNameLink(mainname)) + "</span>");
			}
			subSb.append(value);
			subSb.append("</div>");
		}
		contents[contentInfo.getOrigindescIndex()] = subSb.toString(); 
		
		// 典源
		subSb = new StringBuffer();
		value = item.getOrigin();
		if (value != null && value.trim().length() > 0) {
			header = ORIGIN_HEADER;
			if (!contentInfo.isOriginExpand()) {
				header = header.replace("images/shrink.png", "images/expand.png");
				header = header.replace("display:block;", "display:none;");	
			}	
			subSb.append(header);
			if (haveRef) {
				// Only the origin section follows its main-entry note with two line breaks.
				subSb.append("<span class=\"mainname\">" + this.getRefOriginLabel(buildNameLink(mainname)) + "</span><br/><br/>");
			}
			subSb.append(value);
			subSb.append("</div>");
		}
		contents[contentInfo.getOriginIndex()] = subSb.toString(); 
		
		// 书证
		subSb = new StringBuffer();
		value = item.getBook();
		if (value != null && value.trim().length() > 0) {
			header = BOOK_HEADER;
			// Closed by default, so the swap runs the other way and only an open setting changes
			// the header.
			if (contentInfo.isBookExpand()) {
				header = header.replace("images/expand.png", "images/shrink.png");
				header = header.replace("display:none;", "display:block;");	
			}			
			subSb.append(header);
			subSb.append(value);
			subSb.append("</div>");
		}
		contents[contentInfo.getBookIndex()] = subSb.toString(); 
		
		// 辨析
		subSb = new StringBuffer();
		value = item.getRecognize();
		if (value != null && value.trim().length() > 0) {
			header = RECOGNIZE_HEADER;
			if (contentInfo.isRecognizeExpand()) {
				header = header.replace("images/expand.png", "images/shrink.png");
				header = header.replace("display:none;", "display:block;");	
			}					
			subSb.append(header);
			subSb.append(value);
			subSb.append("</div>");
		}
		contents[contentInfo.getRecognizeIndex()] = subSb.toString(); 
		
		// 用法
		subSb = new StringBuffer();
		value = item.getGrammar();
		if (value != null && value.trim().length() > 0) {
			header = GRAMMAR_HEADER;
			if (contentInfo.isGrammarExpand()) {
				header = header.replace("images/expand.png", "images/shrink.png");
				header = header.replace("display:none;", "display:block;");	
			}				
			subSb.append(header);
			subSb.append(value);
			subSb.append("</div>");
		}
		contents[contentInfo.getGrammarIndex()] = subSb.toString(); 
		
		// Concatenates slots 0 to 5 in order, which is what turns the parsed letter positions into
		// page order.
		for (int i=0; i<contents.length; i++) {
			String s = contents[i];
			sb.append(s);
		}
		
		sb.append(CLEAR);
		// Character links sit between two clear divs, after the sections and before addDiv.
		sb.append(buildHanziLink(item.getName()));
		sb.append(CLEAR);
		sb.append("<div id=\"addDiv\">" + addHtml + "</div>");
		sb.append(FOOTER);
		
		return sb.toString();
	}
	
	/**
	 * Turns a comma list into one list item: prefix P and line X followed by a part wrapped in a
	 * and /a tags, naming Y, yield P in a span, then X, a comma and space, then Y linked through
	 * buildNameLink. Blank input returns an empty string so the caller can leave the list out.
	 */
	private String buildRelLinks(String prefix, String line) {
		if (line == null ||  line.trim().length() == 0) {
			return "";
		}

		if (prefix == null) {
			prefix = "";
		}
		
		// A run of commas counts as one separator.
		String[] arr = line.split("[\\,]+");
		StringBuffer linkSb = new StringBuffer();
		for (String ref : arr) {
			if (ref.startsWith("<a>")) {
				ref = ref.replace("<a>", "").replace("</a>", "");
				linkSb.append(", " + buildNameLink(ref));
			}
			else {
				linkSb.append(", " + ref);
			}
		}
		// Every part was prefixed with a comma and space; dropping the first two characters
		// removes the leading one.
		String link = linkSb.toString().substring(2);
		return "<li><span>" + prefix + "</span>" + link + "</li>";
	}
	
	private String buildNameLink(String name) {
		// Relative chengyu/ link that uses the name as both path and link text.
		String url = "chengyu/" + name;
		return "<a href=\"" + url + "\">" + name + "</a>";
	}
	
	private String buildHanziLink(String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divHanzi\"><ul id=\"listHanzi\">");
		for (int i=0; i<name.length(); i++) {
			String zi = name.substring(i, i+1);
			if ("，".equals(zi) || ",".equals(zi)) {
				continue;
			}
			sb.append("<li><a href=\"talvavex://hanzi/");
			sb.append(zi);
			sb.append("\">");
			sb.append(zi);
			sb.append("</a></li>");
		}
		
		sb.append("</ul></div>");
		
		return sb.toString();
	}
}
