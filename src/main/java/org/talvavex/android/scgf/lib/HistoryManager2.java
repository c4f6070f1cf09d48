/*
 * Keeps the search history in a private UTF-8 text file, one entry per line as
 * name|pinyin|createTime, oldest first and newest appended last. The file is read once into the
 * cached historyList; every change edits that list and rewrites the whole file. Synchronized
 * methods serialize access to the list. The Async variants run them on a new thread and post the
 * result to a Handler made on the calling thread, which passes it to the registered
 * OnHistoyListener. Item ids are 1-based positions in file order, so the newest entry has the
 * largest id.
 */
package org.talvavex.android.scgf.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史记录服务 - 使用文件记录
 */
public class HistoryManager2 {
	private static final String ENCODING = "utf-8";
	private Context context;
	private String filename = "history.txt";
	/**
	 * Once the list reaches this many entries, createItem0 drops the oldest half before appending.
	 */
	private int maxSize = 200;
	
	private String splitChar = "|";
	/**
	 * The pipe is a regex metacharacter, so split uses a character class while joining uses the
	 * plain splitChar.
	 */
	private String splitRegex = "[|]";
	private boolean isTw;
	private OnHistoyListener onHistoyListener;
	/*
	List<String> ：体现历史记录文件的内容，
	初始为文件的内容，后续进行添加删除等操作，最终将列表内容写回文件
	*/
	private List<String> historyList;

	public HistoryManager2(Context context) {
		this.context = context;
		isTw = AppConfig.getInstance().isTwContent();
	}
	private synchronized List<String> getHistoryList() {
		// Loaded lazily on first use; later calls return the same list, which the mutators change
		// in place or replace.
		if (historyList == null) {
			historyList = readFile();
		}
		return historyList;
	}

	/**
	 * Returns null when empty. Otherwise it returns an array holding a comma-separated string with
	 * one ? per entry and the names in file order; three entries give "?,?,?".
	 */
	public synchronized Object[] getHistorySqlNameInfo() {
		List<String> lineList = getHistoryList();
		if(lineList.size()!=0){
			String[] nameArr = new String[lineList.size()];
			String exp="";
			int i=0;
			for (String line : lineList) {
				String []arr = line.split(splitRegex);
				nameArr[i]=arr[0];
				exp = exp + ",?";
				i++;
			}
			// Drops the leading comma left by prefixing each placeholder: ",?,?" becomes "?,?".
			exp = exp.substring(1);
			return new Object[]{exp,nameArr};
		}
		return null;
	}

	// 读取文件内容，按行分割
	private List<String> readFile() {
		List<String> list = new ArrayList<String>();
		try {
			FileInputStream fin = context.openFileInput(filename);
			InputStreamReader insReader = new InputStreamReader(fin, ENCODING);
			BufferedReader reader = new BufferedReader(insReader);
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				list.add(line);
			}
			reader.close();
			insReader.close();
			fin.close();
		} catch(FileNotFoundException fe){
			// A missing file is created empty so later reads succeed, and the returned list stays
			// empty; other errors are only logged.
			writeFile("");
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get history file!\n" + e.getMessage());
		}
		return list;
	}

	// 读取文件内容，一个字符串形式的结果（采用换行符分割各行）
	private String readFile2() {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(filename);
			// Reads the whole file as one string in a buffer sized by available(), and returns an
			// empty string on any failure.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = new String(buffer, ENCODING);
			fin.close();
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get history file!\n" + e.getMessage());
		}
		return res;
	}

	
	//向文件写入内容
	private void writeFile(String message) {
		FileOutputStream fout;
		try {
			// MODE_PRIVATE truncates the file, so each write replaces its full contents.
			fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] bytes = message.getBytes(ENCODING);
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getListAsync() {
		this.getListAsync(1, 10000);
	}

	public void getListAsync(int pageIndex, int pageSize) {
		// The no-argument Handler binds to the calling thread's Looper, so the async methods must
		// be called from a thread that has one. The listener callbacks run on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (onHistoyListener != null) {
					@SuppressWarnings("unchecked")
					List<Chengyu> list = (List<Chengyu>) msg.getData().getSerializable("list");
					onHistoyListener.onGetHistoryList(list);
				}
			}
		};
		(new Thread() {
			@Override
			public void run() {
				List<Chengyu> list = getList();
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable("list", (Serializable) list);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public synchronized List<Chengyu> getList() {
		List<Chengyu> list = new ArrayList<Chengyu>();
		try {
			List<String> lineList = this.getHistoryList();
			int count = lineList.size();
			// Walks the lines backwards so the returned list is newest first.
			for (int i = count - 1; i >= 0; i--) {
				String line = lineList.get(i);
				Chengyu item = stringToChengyu(line);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get history list!\n" + e.getMessage());
		}
		return list;
	}

	public int getCount() {
		return this.getHistoryList().size();
	}

	private String buildHistoryText() {
		List<String> list = this.getHistoryList();
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			sb.append(s + "\n");
		}
		return sb.toString();
	}

	public void deleteItemAsync(final Chengyu item) {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(onHistoyListener!=null){
					onHistoyListener.onDeleteHistory(item);
				}
			}
		};
		(new Thread() {
			@Override
			public void run() {
				int r = deleteItem(item.getName());
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("count", r);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public synchronized int deleteItem(String name) {
		String r;
		try {
			List<String> list = this.getHistoryList();
			int i =0;
			for (String s : list) {
				// Only the first line whose name field matches is removed. The break right after
				// the removal keeps the loop from advancing its iterator over the changed list.
				if(s.split(splitRegex)[0].equals(name)){
					list.remove(i);
					break;
				}
				i++;
			}
			historyList = list;
			r = buildHistoryText();
			writeFile(r);
			// Returns 1 whether or not a match was found and whether or not the write failed.
			return 1;
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to deleteItem history!\n" + e.getMessage());
		}
		return 1;
	}

	public void deleteAllAsync() {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(onHistoyListener!=null){
					onHistoyListener.onDeleteAllHistory();
				}
			}
		};
		(new Thread() {
			@Override
			public void run() {
				deleteAll();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}).start();
	}

	public synchronized int deleteAll() {
		try {
			historyList = new ArrayList<String>();
			writeFile("");
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to delete all history!\n" + e.getMessage());
		}
		return 1;
	}

	private Chengyu stringToChengyu(String line) {
		Chengyu item = new Chengyu(isTw);
		// A line needs at least the name and pinyin fields. A missing or non-numeric time is
		// ignored, and the item keeps its default create time.
		String []arr = line.split(splitRegex);
		item.setName(arr[0]);
		item.setPinyin(arr[1]);
		try{
			item.setCreateTime(Long.parseLong(arr[2]));
		}catch(Exception e){}
		return item;
	}
	private String chengyuToString(Chengyu item) {
		return item.getName() + splitChar + item.getPinyin() +splitChar+ item.getCreateTime();
	}

	public synchronized Chengyu getMaxItem(){
		Chengyu item=null;
		try{
			List<String> list = this.getHistoryList();
			if(list.size()==0)return null;
			// The last line is the newest entry, and its id equals the list size.
			item = stringToChengyu(list.get(list.size()-1));
			item.setId(list.size());
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to getMaxItem history!\n" + e.getMessage());
		}
		return item;
	}
	public int getMaxId(){
		return this.getHistoryList().size();
	}
	private synchronized Chengyu getPrevItem0(int id) {
		Chengyu item = null;
		// The entry before id n sits at index n-2, and ids of 1 and below have none. An id past
		// the end is clamped to the last entry, so id 15 with 10 entries yields id 10.
		int index = id-1-1;
		if(index<0)item=null;
		else{
			//id-1->index
			try{
				List<String> list = this.getHistoryList();
				int count = list.size();
				if(index>=count){
					index = count-1;
				}
				String line = list.get(index);
				item = stringToChengyu(line);
				item.setId(index+1);
			}catch(Exception e){
				Log.e("ChengyuTong", "failed to getPrevItem history!\n" + e.getMessage());
			}
		}
		return item;
	}

	private synchronized Chengyu getNextItem0(int id) {
		Chengyu item = null;
		// The entry after id n sits at index n. For id 5 with 10 entries that is index 5, returned
		// as id 6; an id of 10 or more yields null.
		int index = id-1+1;
		try{
			List<String> list = this.getHistoryList();
			int count = list.size();
			if(index>=count){
				item = null;
			}else{
				if(index<0)index=0;
				String line = list.get(index);
				item = stringToChengyu(line);
				item.setId(index+1);
			}
		}catch(Exception e){
			Log.e("ChengyuTong", "failed to getNextItem history!\n" + e.getMessage());
		}
		
		return item;
	}

	public void getRelationItemAsync(final int id) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Chengyu prevItem = (Chengyu) b.getSerializable("prevItem");
				Chengyu nextItem = (Chengyu) b.getSerializable("nextItem");
				if (onHistoyListener != null) {
					onHistoyListener.onGetRelationHistory(prevItem, nextItem);
				}
			}
		};
		(new Thread() {
			public void run() {
				Chengyu prevItem = getPrevItem0(id);
				Chengyu nextItem = getNextItem0(id);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable("prevItem", prevItem);
				b.putSerializable("nextItem", nextItem);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void createItemAsync(final Chengyu item, final boolean autoDeleteSome) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (onHistoyListener != null) {
					int r = msg.getData().getInt("historyId");
					onHistoyListener.onCreateHistory(r);
				}
			}
		};
		(new Thread() {
			public void run() {
				int r = createItem(item, autoDeleteSome);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("historyId", r);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	public int createItem(Chengyu item, boolean autoDeleteSome) {
		return this.createItem0(item, autoDeleteSome);
	}

	private synchronized int createItem0(Chengyu item, boolean autoDeleteSome) {
		int resultId = 0;
		try {
			List<String> list = this.getHistoryList();
			
			/*
			保证每个成语只保留最近的一条记录
			*/
			int i = 0;
			// Removes an existing line with the same name so the chengyu moves to the newest
			// position instead of appearing twice.
			for(String s : list){
				String name = s.split(splitRegex)[0];
				if(name.equals(item.getName())){
					list.remove(i);
					break;
				}
				i++;
			}
			
			int count = list.size();
			
			// Trim example: with 200 entries, indices 100 to 199 are kept, and the new line brings
			// the count to 101.
			if (count >= maxSize) {
				List<String> cList = list;
				list = new ArrayList<String>();
				for(int j=maxSize/2;j<cList.size();j++){
					list.add(cList.get(j));
				}
			}
			long time = new Date().getTime();
			// The passed item is stamped with the current time in milliseconds before it is
			// serialized.
			item.setCreateTime(time);
			String newline = chengyuToString(item);
			list.add(newline);
			historyList = list;

			String all = buildHistoryText();
			writeFile(all);
			
			// The new size is the new entry's 1-based id; 0 is returned only if something threw.
			return list.size();
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to createItem0 history!\n" + e.getMessage());
		}
		return resultId;
	}

	public void close() {
	}

	public void setOnHistoyListener(OnHistoyListener value) {
		this.onHistoyListener = value;
	}

	public OnHistoyListener getOnHistoyListener() {
		return this.onHistoyListener;
	}

	public interface OnHistoyListener {

		void onGetHistoryList(List<Chengyu> list);

		void onDeleteHistory(Chengyu item);

		void onDeleteAllHistory();

		void onGetRelationHistory(Chengyu prevItem, Chengyu nextItem);

		void onCreateHistory(int historyId);

	}
}
