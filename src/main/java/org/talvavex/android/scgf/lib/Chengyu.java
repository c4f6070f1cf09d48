/*
 * Holds one poem record, filled by the searchers and the DAO and then given its page HTML by a
 * ChengyuHtmlBuilder. The isTw flag, fixed at construction, makes the reading accessors choose
 * zhuyin or pinyin, so callers need not know the edition. Every other field is plain get/set
 * storage, and Serializable lets a record be written into intents or bundles.
 */
package org.talvavex.android.scgf.lib;

import java.io.Serializable;

/**
 * One poem as the app passes it around. The searchers and ChengyuDAO reuse the fields: pinyin holds
 * the author (and era), zhuyin the era, meaning the text. isTw picks the edition's reading.
 */
public class Chengyu implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only in the constructor, so an instance keeps one edition for its whole life.
	 */
	private boolean isTw;
	private int id;
	private int type;
	private String name;
	private String pinyin;
	private String zhuyin;
	private String meaning;
	private String origin;
	private String origindesc;
	private String mainname;
	private int mainNameId;
	private String ref;
	private String synonym;
	private String antonym;
	private String book;
	private String recognize;
	private String grammar;
	private long createTime;
	/**
	 * Filled when DisplayActivity calls a builder's genernate on this record, just before it reads
	 * the HTML back.
	 */
	private String html;

	public Chengyu(boolean isTw) {
		this.isTw = isTw;
	}

	/**
	 * The reading of this edition: zhuyin when isTw, else pinyin.
	 */
	public String getDuyin() {
		return isTw ? zhuyin : pinyin;
	}

	public void setDuyin(String duyin) {
		// Writes only the edition's own field; the other reading is left as it was.
		if (isTw) {
			zhuyin = duyin;
		} else {
			pinyin = duyin;
		}
	}

	/**
	 * getDuyin, or the other reading when that one is empty.
	 */
	public String getDuyin2() {
		String duyin = getDuyin();
		// Example: isTw false, pinyin empty and zhuyin set returns zhuyin; when both are empty,
		// the other field is returned as it is, which may be null.
		if (duyin == null || duyin.length() == 0) {
			duyin = isTw ? pinyin : zhuyin;
		}
		return duyin;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getZhuyin() {
		return zhuyin;
	}

	public void setZhuyin(String zhuyin) {
		this.zhuyin = zhuyin;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOrigindesc() {
		return origindesc;
	}

	public void setOrigindesc(String origindesc) {
		this.origindesc = origindesc;
	}

	public String getMainname() {
		return mainname;
	}

	public void setMainname(String mainname) {
		this.mainname = mainname;
	}

	public int getMainNameId() {
		return mainNameId;
	}

	public void setMainNameId(int mainNameId) {
		this.mainNameId = mainNameId;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getSynonym() {
		return synonym;
	}

	public void setSynonym(String synonym) {
		this.synonym = synonym;
	}

	public String getAntonym() {
		return antonym;
	}

	public void setAntonym(String antonym) {
		this.antonym = antonym;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getRecognize() {
		return recognize;
	}

	public void setRecognize(String recognize) {
		this.recognize = recognize;
	}

	public String getGrammar() {
		return grammar;
	}

	public void setGrammar(String grammar) {
		this.grammar = grammar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
