/* Stand-in for the support library's LinearLayoutManager: RecyclerView here always lists its items vertically. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int VERTICAL = 1;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
	}
}
