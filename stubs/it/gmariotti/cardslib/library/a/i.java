/*
 * Stand-in for the cards library's card header, under the shrunk name that the account fragment
 * calls: the layout its view is inflated from, its title A, and a(View), which fills that view.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId)
	{
		this.layoutId = layoutId;
	}

	/**
	 * Empty here, so title A is never put into the view, whereas the library's header writes its
	 * title into its view.
	 */
	public void a(View view)
	{
	}
}
