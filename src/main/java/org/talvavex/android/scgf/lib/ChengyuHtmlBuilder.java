/*
 * Declares a builder that generates output for a Chengyu item, with setters for extra HTML and
 * content-info text.
 */
package org.talvavex.android.scgf.lib;

public interface ChengyuHtmlBuilder {
	
	public void genernate(Chengyu item);
	
	public void setAddHtml(String addHtml);
	public void setContentInfoString(String contentInfoString);
	
}
