/*
 * Stand-in for the cards library's card, under the shrunk name that the account fragment calls.
 * Not the library: only what the fragment uses.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2
{
	protected Context v;

	public b_2(Context context)
	{
		v = context;
	}
}
