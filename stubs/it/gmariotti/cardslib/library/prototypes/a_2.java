/*
 * Stand-in for the cards library's card with a list, under the shrunk names that the account fragment
 * calls: w() builds it from the header a(), the set-up b() and the rows c(); each row is inflated from
 * d() and bound by a(row, view). c_2 is a row, a_3 a row owned by a card, d_2 a row's click listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
	public interface c_2
	{
	}

	public interface d_2
	{
		void a(c_2 row);
	}

	public static class a_3 implements c_2
	{
		private d_2 listener;

		/**
		 * The card argument is dropped here, whereas the library's row keeps it as its parent
		 * card.
		 */
		public a_3(b_2 card)
		{
		}

		public void a(d_2 listener)
		{
			this.listener = listener;
		}
	}

	private i header;
	private List<c_2> rows;
	// Whether the card shows a progress bar while its rows load; this stand-in has rows at once and
	// shows none.
	private boolean useProgressBar;

	public a_2(Context context)
	{
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View convertView);

	public abstract int d();

	public void a(boolean useProgressBar)
	{
		this.useProgressBar = useProgressBar;
	}

	public void w()
	{
		header = a();
		b();
		rows = c();
	}

	/**
	 * Puts the header's view, then one view per row into the card's view. A tap on a row goes to the
	 * row's listener.
	 */
	public void fill(ViewGroup cardView)
	{
		LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
		View headerView = inflater.inflate(header.layoutId, cardView, false);
		header.a(headerView);
		cardView.addView(headerView);
		for (final c_2 row : rows)
		{
			View rowView = a(row, inflater.inflate(d(), cardView, false));
			if (row instanceof a_3 && ((a_3)row).listener != null)
			{
				rowView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						((a_3)row).listener.a(row);
					}
				});
			}
			cardView.addView(rowView);
		}
	}
}
