package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.RefreshableListView;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

/**
 * A list of resources loaded a page at a time, newest first: pulling down loads
 * newer pages and pulling up older ones; a placeholder shows while it is empty.
 */
@SuppressLint("ViewConstructor")
abstract class PagedList<T extends Resource> extends ContentView implements RefreshableListView.OnRefreshListener {

	protected final ResourceFactory<T> items;
	private final int page;
	private RefreshableListView list;
	private BaseAdapter adapter;
	private EmptyView emptyView;
	private boolean loading;

	PagedList(Context context, Class<T> type, int page) {
		super(context);
		items = new ResourceFactory<T>(type);
		this.page = page;
	}

	/** Adds the list below the views added so far and loads the newest page. */
	protected void showList(BaseAdapter adapter, String emptyTitle, String emptyText) {
		this.adapter = adapter;
		FrameLayout frame = new FrameLayout(getContext());
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		frameParams.weight = 1f;
		frame.setLayoutParams(frameParams);
		addStaticView(frame);

		list = new RefreshableListView(getContext());
		list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		frame.addView(list);

		emptyView = new EmptyView(getContext());
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		emptyView.setEmptyTitle(emptyTitle);
		emptyView.setEmptyText(emptyText);
		frame.addView(emptyView);

		setLoading(true);
		load(null, true);
	}

	/** The operation that loads a page newer or older than the anchor's guid (null: the newest). */
	protected abstract Operation getPage(String anchor, boolean newer, int page);

	/** The page that the operation loaded. */
	protected abstract ResourceFactory<T> pageOf(OperationBase operation);

	protected abstract String guidOf(T item);

	private void load(String anchor, final boolean newer) {
		if (loading) {
			return;
		}
		loading = true;
		Operation getPage = getPage(anchor, newer, page);
		getPage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				if (newer) {
					items.prepend(pageOf(operation));
				} else {
					items.append(pageOf(operation));
				}
				done();
			}

			@Override
			protected void onFailure(OperationBase operation) {
				done();
			}
		});
		operationHandler.sendOperation(getPage);
	}

	private void done() {
		loading = false;
		setLoading(false);
		list.requestComplete();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(items.size() == 0 ? VISIBLE : GONE);
	}

	@Override
	public void onLoadNewer() {
		load(items.size() == 0 ? null : guidOf(items.get(0)), true);
	}

	@Override
	public void onLoadOlder() {
		if (items.size() > 0) {
			load(guidOf(items.get(items.size() - 1)), false);
		} else {
			list.requestComplete();
		}
	}

	@Override
	public void onAutoRefreshComplete(int position) {
	}

	@Override
	public void isStart() {
	}
}
