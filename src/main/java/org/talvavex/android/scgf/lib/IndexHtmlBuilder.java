/*
 * Assembles the start page as one HTML string. A header titled with the app name comes first, then
 * the top, recent history, version notes, first-run help and bottom sections, and finally the
 * closing tags. Each section is followed by a clearing div only when it is non-blank. Top and
 * bottom snippets pass through an AdditionalHtmlProcessor once and are cached on the instance,
 * while history, version notes and help are rebuilt on every call. The RecordsManager opened in
 * the constructor is released by dispose.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.talvavex.android.scgf.R;

public class IndexHtmlBuilder {
	private AdditionalHtmlProcessor processor;
	/**
	 * index.css and index.js are relative references, resolved against the page's base URL.
	 */
	private static final String HEADER = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" />" +
			"<title>#TITLE#</title>" +
			"<link type=\"text/css\" rel=\"stylesheet\" href=\"index.css\" /><script language=\"javascript\" type=\"text/javascript\" src=\"index.js\"></script>" +
			"</head>"+
			"<body>";
	private static final String FOOTER = "</body></html>";
	/**
	 * Inserted after each non-empty section, so an empty section gets no separator.
	 */
	private static final String CLEAR = "<div class=\"clear\">&nbsp;</div>";
	
	private String processedTopHtml;
	private String processedBottomHtml;
	
	private RecordsManager historyManager;
	private Context context;
	public IndexHtmlBuilder(Context context){
		this.context = context;
		historyManager = RecordsManager.getHistoryManager(context, true);
	}

	public String genernate() {
		return genernateHtml();
	}
	
	public void dispose(){
		if(historyManager!=null)historyManager.close();
	}
	private String genernateHtml() {
		StringBuffer sb = new StringBuffer();
		
		String header = HEADER;
		header = header.replace("#TITLE#", context.getResources().getString(R.string.app_name));
		sb.append(header);
		
		String topHtml=buildTopHtml();
		sb.append(topHtml);
		if(topHtml!=null && topHtml.trim().length()>0){
			sb.append(CLEAR);
		}
		
		String historyHtml = buildHistoryHtml();
		sb.append(historyHtml);
		if(historyHtml!=null && historyHtml.trim().length()>0){
			sb.append(CLEAR);
		}
		
		String versionHtml = buildVersionDescHtml();
		sb.append(versionHtml);
		if(versionHtml!=null && versionHtml.trim().length()>0){
			sb.append(CLEAR);
		}
	
		String helpHtml = buildHelpHtml();
		sb.append(helpHtml);
		if(helpHtml!=null && helpHtml.trim().length()>0){
			sb.append(CLEAR);
		}
		
		String bottomHtml = buildBottonHtml();
		sb.append(bottomHtml);
		if(bottomHtml!=null && bottomHtml.trim().length()>0){
			sb.append(CLEAR);
		}
		
		sb.append(FOOTER);
		return sb.toString();
	}

	private String buildTopHtml() {
		if(processedTopHtml==null){
			//优先里面的固定html信息
			String html = context.getResources().getString(R.string.config_fixed_index_top_html);
			// Source priority is the fixed resource string if it is non-blank, then the online
			// parameter, then AppConfig's default.
			if(html!=null && html.trim().length()>0){
			}else{
				//其次线上的html信息
				html = OnlineParams.getIndexTopHtml(context);
			}
			
			//如果线上的没有，采用默认的
			if(html==null || html.trim().length()==0){
				//如果线上参数未提供，则使用默认的
				html = AppConfig.getInstance().getDefaultIndexTopHtml();
			}
			
			//处理获得的信息
			processedTopHtml = dealAddHtml(html);
			// Caching an empty string marks the work as done, so a blank result is not processed
			// again on later calls.
			if(processedTopHtml==null)processedTopHtml="";
		}
		
		if(processedTopHtml.length()==0)return "";
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divTop\">");
		sb.append(processedTopHtml);
		sb.append("</div>");
		return sb.toString();
	}
	
	private String buildBottonHtml(){
		// Only the online parameter feeds the bottom section; when nothing is left after
		// processing, the section is omitted.
		if(processedBottomHtml==null){
			//线上的底部信息
			String html = OnlineParams.getIndexBottomHtml(context);
			//处理获得的信息
			processedBottomHtml = dealAddHtml(html);
			if(processedBottomHtml==null)processedBottomHtml="";
		}
		
		if(processedBottomHtml.length()==0)return "";
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divBottom\">");
		sb.append(processedBottomHtml);
		sb.append("</div>");
		return sb.toString();
	}
	
	private String dealAddHtml(String html){
		if(processor==null){
			processor = new AdditionalHtmlProcessor(context);
		}
		return processor.processHtml(html);
	}
	
	private String buildHistoryHtml() {
		// Asks the records manager for page 1 with 12 items.
		List<Chengyu> list = historyManager.getList(1, 12);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divHistory\">");
		sb.append("<h4><span>");
		sb.append(context.getResources().getString(R.string.recent_records));
		sb.append("</span><img onclick=\"window.location.href='talvavex://refresh'\" src=\"images/refresh.png\"></img>");
		sb.append("</h4>");
		if(list.size()>0){
			sb.append("<ul id=\"listHistory\">");
			for(Chengyu item:list){
				sb.append("<li>");
				sb.append(buildNameLink(item.getName()));
				sb.append("</li>");
			}
			sb.append("</ul>");
		}else{
			sb.append("<span>");
			sb.append(context.getResources().getString(R.string.no_any_record));
			sb.append("</span>");
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	private String buildVersionDescHtml(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String pkey = "showVersionDescCount2";
		// Each build adds one to the stored showVersionDescCount2 counter. The section itself
		// appears whenever version_desc_tips has entries.
		int showCount = settings.getInt(pkey, 0);
		 showCount=showCount+1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(pkey, showCount);
		editor.commit();
		String[] arr = context.getResources().getStringArray(R.array.version_desc_tips);
		if(arr==null || arr.length==0)return "";
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div id=\"divVersionDesc\">");
		sb.append("<h4>");
		sb.append(context.getResources().getString(R.string.version_desc));
		sb.append("</h4>");
		sb.append("<ul>");
		for(String word:arr){
			sb.append("<li>");
			sb.append(buildNameLink(word));
			sb.append("</li>");
		}
		sb.append("</ul>");
		sb.append("</div>");
		return sb.toString();
	}
	
	private String buildHelpHtml(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String pkey = "showHistoryInfoCount";
		int showCount = settings.getInt(pkey, 0);
		// Help appears only once. The first build stores 1 under showHistoryInfoCount, and every
		// later build returns an empty string while that preference stays set.
		if(showCount<1){
			showCount=showCount+1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(pkey, showCount);
			editor.commit();
		}else{
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"divDescription\">");
		sb.append("<h4>");
		sb.append(context.getResources().getString(R.string.use_description));
		sb.append("</h4>");
		sb.append("<ul>");
		String[] arr = context.getResources().getStringArray(R.array.help_tips);
		for(String word:arr){
			sb.append("<li>");
			// Help tips go in as raw HTML, while history and version words are wrapped by
			// buildNameLink.
			sb.append(word);
			sb.append("</li>");
		}
		sb.append("</ul>");
		sb.append("</div>");
		return sb.toString();
	}

	private String buildNameLink(String name) {
		// Links are relative paths of the form chengyu/<name>, with the name inserted unchanged in
		// both the URL and the link text.
		String url = "chengyu/" + name;
		return "<a href=\"" + url + "\">" + name + "</a>";
	}
}
