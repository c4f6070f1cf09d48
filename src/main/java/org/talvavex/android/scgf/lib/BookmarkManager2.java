/*
 * Keeps a list of bookmarks in a private app file, one line per entry in the form
 * name|pinyin|createTime. The lines are read from the file once, on first use, and kept in memory.
 * Every create or delete changes that cached list and then rewrites the whole file from it.
 * Synchronized private methods do the work. Each public plain method calls one of them directly.
 * Each Async method runs one on a new thread and posts the result to the listener through a
 * Handler. That Handler is created on the calling thread, so the Async methods must be called from
 * a thread with a Looper, such as the UI thread.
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

public class  BookmarkManager2 {
	
	/**
	 * The file name is relative to the app's private files directory and is passed to
	 * openFileInput and openFileOutput.
	 */
	private String filename = "bookmark.txt";
	private Context context;
	private final static String ENCODING = "utf-8";
	/**
	 * Once the list holds this many lines, createItem0 returns -1 for any new name.
	 */
	private int maxSize = 500;
	/**
	 * Stays null until the first call to getBookmarkList. After that it is the only source that
	 * reads use, and writes rebuild the file from it.
	 */
	private List<String> bookmarkList;
	
	private boolean isTw;
	
	private OnBookmarkListener onBookmarkListener;
	
	/**
	 * The separator is written as a plain character but split on as a character class, because
	 * split takes a regex and a bare "|" would mean alternation of empty patterns.
	 */
	private String splitChar = "|";
	private String splitRegex = "[|]";
	
	

	public BookmarkManager2(Context context) {
		this.context = context;
		isTw = AppConfig.getInstance().isTwContent();
	}
	
	public void setOnBookmarkListener(OnBookmarkListener l) {
		onBookmarkListener = l;
	}
	
	public OnBookmarkListener getOnBookmarkListener() {
		return onBookmarkListener;
	}
	
	/**
	 * The lock stops two threads from both finding the list null and reading the file twice.
	 */
	private synchronized List<String> getBookmarkList() {
		if (bookmarkList == null) {
			bookmarkList = readFile();
		}
		return bookmarkList;
	}
	
	/**
	 * If the file is missing, this creates it empty and returns an empty list. Any other error is
	 * logged, and the lines read up to that point are returned.
	 */
	private List<String> readFile() {
		List<String> list = new ArrayList<String>();
		try {
			FileInputStream fin = context.openFileInput(filename);
	        
		    InputStreamReader insReader = new InputStreamReader(fin, ENCODING);
		    BufferedReader reader = new BufferedReader(insReader);

	        String line;
	        while ((line = reader.readLine()) != null) {
	        	list.add(line);
	        }
		                
		    reader.close();
	        insReader.close();
	        fin.close();
		} catch (FileNotFoundException e) {
			writeFile("");
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get bookmark file!\n" + e.getMessage());
		}
		return list;
	}

	/**
	 * Reads the file into one string in a single read, sized by available(). It returns "" when
	 * any exception occurs.
	 */
	private String readFile2() {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput(filename);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
	        res = new String(buffer, ENCODING);
			fin.close();
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get bookmark file!\n" + e.getMessage());
		}
		return res;
	}
	
	/**
	 * MODE_PRIVATE replaces the file's contents. A failure is only printed, so the in-memory list
	 * keeps a change that did not reach the file.
	 */
	private void writeFile(String message) {
		try {
			FileOutputStream fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] bytes = message.getBytes(ENCODING);
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getListAsync() {
		// One page of up to 10000 entries.
		getListAsync(1, 10000);
	}
	public void getListAsync(final int pageIndex, final int pageSize) {
		// The Handler binds to the thread that called this method, so handleMessage and the
		// listener run there rather than on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (onBookmarkListener != null) {
					@SuppressWarnings("unchecked")
					List<Chengyu> list = (List<Chengyu>) msg.getData().getSerializable("list");
					onBookmarkListener.onGetBookmarkList(list);
				}
			}
		};
		new Thread() {
			public void run() {
				List<Chengyu> list = getList(pageIndex, pageSize);
				Message msg = new Message();
				Bundle b = new Bundle();
				// getList always returns an ArrayList, so the cast to Serializable holds.
				b.putSerializable("list", (Serializable) list);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Returns every cached entry, newest first. It walks the lines backwards because createItem0
	 * appends new ones at the end: lines a, b, c come back as c, b, a. A parse error is logged and
	 * stops the loop, and the entries built so far are returned.
	 */
	public synchronized List<Chengyu> getList(int pageIndex, int pageSize) {
		List<Chengyu> list = new ArrayList<Chengyu>();
		try {
			
			List<String> lineList = getBookmarkList();
			// newest bookmarks first
			int count = lineList.size();
			for (int i = count - 1; i >=0 ; i--) {
				String line = lineList.get(i);
				// A line with no "|", such as an empty line, splits into one field.
				// stringToChengyu then throws at arr[1], which the catch below handles.
				Chengyu item = stringToChengyu(line);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to get bookmark list!\n" + e.getMessage());
		}
		
		return list;
	}
	
	public int getCount() {
		// Loads the file on first use, so the first call may block on disk I/O.
		return getBookmarkList().size();
	}
	
	public void existAsync(final Chengyu item) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				boolean exist = msg.getData().getBoolean("exist");
				if (onBookmarkListener != null) {
					onBookmarkListener.onExistBookmark(item, exist);
				}
			}
		};
		new Thread() {
			public void run() {
				boolean r = exist0(item.getName());
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("exist", r);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public boolean exist(String name) {
		return exist0(name);
	}
	
	/**
	 * Only the first field is compared, with exact equality. For "abc|a b c|123" the compared
	 * value is "abc".
	 */
	private synchronized boolean exist0(String name) {
		boolean exist = false;
		try {
			
			List<String> list = getBookmarkList();
			for (String s : list) {
				if (s.split(splitRegex)[0].equals(name)) {
					exist = true;
					break;
				}
			}
			
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to exist bookmark!\n" + e.getMessage());
		}
		return exist;
	}
	
	public void deleteItemAsync(final Chengyu item) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (onBookmarkListener != null) {
					onBookmarkListener.onDeleteBookmark(item);
				}
			}
		};
		new Thread() {
			public void run() {
				// The handler does not read the count put into the bundle; onDeleteBookmark
				// receives only the item.
				int r = deleteItem0(item.getName());
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("count", r);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public int deleteItem(String name) {
		return deleteItem0(name);
	}
	
	/**
	 * Removes only the first line whose name matches. It returns 1 in every path, whether or not a
	 * match was found or an exception occurred.
	 */
	private synchronized int deleteItem0(String name) {
		int count = 1;
		try {
			
			List<String> list = getBookmarkList();
			int i = 0;
			for (String s : list) {
				if (s.split(splitRegex)[0].equals(name)) {
					// The break right after remove is required. Advancing the for-each iterator
					// after changing the list would throw ConcurrentModificationException.
					list.remove(i);
					break;
				}
				i++;
			}
			
			
			this.bookmarkList = list;
			String r = buildBookmarkText();
			
			// The file is rewritten even when no line was removed.
			writeFile(r);
			return 1;
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to deleteItem history!\n" + e.getMessage());
		}
		return count;
	}
	
	public void deleteAllAsync() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (onBookmarkListener != null) {
					onBookmarkListener.onDeleteAllBookmark();
				}
			}
		};
		new Thread() {
			public void run() {
				deleteAll0();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public int deleteAll() {
		return deleteAll0();
	}
	
	/**
	 * delete all
	 */
	private synchronized int deleteAll0() {
		int count = 1;
		try {
			// The empty list is kept as the cache, not set to null. That way later reads use it
			// instead of going back to the file.
			this.bookmarkList = new ArrayList<String>();
			writeFile("");
			return count;
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to deleteAll history!\n" + e.getMessage());
		}
		return count;
	}
	
	
	public void createItemAsync(final Chengyu item) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (onBookmarkListener != null) {
					int r = msg.getData().getInt("id");
					onBookmarkListener.onCreateBookmark(item, r);
				}
			}
		};
		new Thread() {
			public void run() {
				int r = createItem0(item.getName(), item.getPinyin());
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("id", r);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public int createItem(String name, String pinyin) {
		return createItem0(name, pinyin);
	}
	
	/**
	 * If the name already exists, this returns that entry's 1-based position and nothing is
	 * written. If the list is full, it returns -1. Otherwise it appends the entry, rewrites the
	 * file and returns the new size, which is the new entry's position. Example: with 3 lines, a
	 * match on the second gives 2, and a new name gives 4. An exception before that gives 0.
	 */
	private synchronized int createItem0(String name, String pinyin) {
		int resultId = 0;
		try {
			List<String> list = getBookmarkList();
			boolean exist = false;
			int i = 0;
			for (String s : list) {
				if (s.split(splitRegex)[0].equals(name)) {
					exist = true;
					resultId = i+1;
					break;
				}
				i++;
			}
			if (exist) {
				return resultId;
			}
			
			int count = list.size();
			// The size check comes after the duplicate check, so an existing name still returns
			// its position when the list is full.
			if (count >= maxSize) {
				return -1;
			}
			
			Chengyu item = new Chengyu(isTw);
			// The creation time is stored as milliseconds since the epoch.
			long time = new Date().getTime();
			item.setCreateTime(time);
			item.setName(name);
			item.setPinyin(pinyin);
			String newline = chengyuToString(item);
			list.add(newline);
			
			this.bookmarkList = list;
			String all = buildBookmarkText();
			writeFile(all);
			
			return list.size();
		} catch (Exception e) {
			Log.e("ChengyuTong", "failed to createItem0 bookmark!\n" + e.getMessage());
		}
		return resultId;
	}
	
	/**
	 * Ends every line with "\n", so readFile's readLine gives back exactly the same lines. An
	 * empty list produces "".
	 */
	private String buildBookmarkText() {
		List<String> list = getBookmarkList();
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			sb.append(s + "\n");
		}
		return sb.toString();
	}

	private Chengyu stringToChengyu(String line) {
		Chengyu item = new Chengyu(isTw);
		// Only a bad number in the third field is tolerated, and it leaves the create time unset.
		// A line with fewer than three fields throws ArrayIndexOutOfBoundsException to the caller.
		String[] arr = line.split(splitRegex);
		item.setName(arr[0]);
		item.setPinyin(arr[1]);
		try {
			item.setCreateTime(Long.parseLong(arr[2]));
		} catch (NumberFormatException e) {}
		return item;
	}
	
	private String chengyuToString(Chengyu item) {
		return item.getName() + splitChar + item.getPinyin() + splitChar + item.getCreateTime();
	}

	public void close() {
	}
	
	/**
	 * Each callback runs on the thread that called the matching Async method.
	 */
	public interface OnBookmarkListener {
		public void onGetBookmarkList(List<Chengyu> list);
		public void onExistBookmark(Chengyu item, boolean exist);
		public void onCreateBookmark(Chengyu item, int id);
		public void onDeleteBookmark(Chengyu item);
		public void onDeleteAllBookmark();
	}


}
