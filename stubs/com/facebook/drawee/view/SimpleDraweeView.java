/*
 * Stand-in for the image library's SimpleDraweeView: an image view that shows the image of the
 * controller it is given, a drawable at once, a URL fetched off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView
{
	private a_2.a controller;

	public SimpleDraweeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public a_2.a getController()
	{
		return controller;
	}

	public void setController(a_2.a controller)
	{
		this.controller = controller;
		if (controller.request.uri == null)
		{
			setImageResource(controller.request.resId);
			return;
		}
		final String url = controller.request.uri.toString();
		// Each call starts its own download with no cache and no cancelling, so a slow earlier URL
		// can overwrite a later image, whereas Fresco's new controller replaces the old one's
		// image.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try (InputStream in = new URL(url).openStream())
				{
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable()
					{
						@Override
						public void run()
						{
							setImageBitmap(bitmap);
						}
					});
				}
				catch (IOException ex)
				{
					Log.w("SimpleDraweeView", url, ex);
				}
			}
		}).start();
	}
}
