/*
 * Shows a paged list: subclasses supply each page as a JSON object and build each row view, and
 * the rows pile up in items behind a ListView adapter. startRefresh posts load(1) to mHandler, and
 * scrolling to the last row calls load for the next page while hasMore is set and no load is
 * running. Each load fetches on a new thread and posts its result back to mHandler, so items,
 * pageNum and the flags change only on that handler's thread. setArrayName gives the key of the
 * array read from every page.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.R;
import com.valnenix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页列表：startRefresh 载入第一页，滚动到底部时载入下一页
 */
public abstract class BaseXListView extends WindowsBase {
	protected List items = new ArrayList();
	protected LayoutInflater factory;
	/**
	 * Bound to the looper of the thread that builds the view; refreshes and load results are run
	 * through it.
	 */
	protected Handler mHandler = new Handler();
	private ListView listView;
	private BaseAdapter adapter;
	private String arrayName;
	private int pageNum = 1;
	/**
	 * Id of the newest first-page load; a result carrying any other id was superseded and is
	 * dropped.
	 */
	private int loadId = 0;
	private boolean loading = false;
	private boolean hasMore = false;

	public BaseXListView(Context context, int layoutResId) {
		super(context);
		factory = LayoutInflater.from(context);
		addView(factory.inflate(layoutResId, null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		listView = (ListView) findViewById(R.id.xListView);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return BaseXListView.this.getView(position, convertView, parent, factory);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Runs when the last row is on screen. The loading flag keeps the repeated scroll
				// callbacks from starting the same page twice, and hasMore stops paging after a
				// short or failed page.
				if (total > 0 && first + visible >= total && hasMore && !loading)
					load(pageNum + 1);
			}
		});
	}

	protected void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	/** 重新载入第一页，可在任意线程调用 **/
	public void startRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				load(1);
			}
		});
	}

	private void load(final int page) {
		// Page 1 takes a new id, so any load still running, of any page, loses its result; later
		// pages reuse the current id and stay valid until the next refresh.
		final int id = page == 1 ? ++loadId : loadId;
		loading = true;
		new Thread() {
			@Override
			public void run() {
				List rows = null;
				try {
					// A failure of the network or of parsing leaves rows null and is only printed.
					rows = JsonUtils.parseJsonArray(getDataSource(page).getJSONArray(arrayName));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List result = rows;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (id != loadId)
							return;
						loading = false;
						// A full page of at least CountEveryPage rows keeps paging on. A shorter
						// page or a failed fetch ends it, and on failure the rows already shown
						// stay.
						hasMore = result != null && result.size() >= Define.CountEveryPage;
						if (result == null)
							return;
						// A first page replaces the list, and a later page is appended to it.
						if (page == 1)
							items.clear();
						items.addAll(result);
						pageNum = page;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	public abstract JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException;

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
