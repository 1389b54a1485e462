/*
 * Stand-in for the support library's RecyclerView, which no registry reached here serves: a small working
 * replacement with just the members that this app calls. It shows every item of its adapter at once in a
 * vertical scrolling list; it recycles no views, and takes a layout manager and an item animator without using them.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
	private final LinearLayout list;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
	}

	public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
		list.removeAllViews();
		for (int position = 0; position < adapter.getItemCount(); position++) {
			VH holder = adapter.onCreateViewHolder(this, 0);
			adapter.onBindViewHolder(holder, position);
			holder.position = position;
			list.addView(holder.itemView);
		}
	}

	public void setLayoutManager(LayoutManager layout) {
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void setItemAnimator(ItemAnimator animator) {
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int position = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getPosition() {
			return position;
		}
	}

	public abstract static class LayoutManager {
	}

	public abstract static class ItemAnimator {
	}
}
