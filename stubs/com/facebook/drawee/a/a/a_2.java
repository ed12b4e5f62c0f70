/*
 * Stand-in for the image library's controller builder, under the shrunk names that the account
 * fragment calls: a_2.a.b() starts a builder, which takes the image request, the animation flag and
 * the view's old controller; c() builds the controller, which is the builder itself here.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class a_2
{
	public static final class a
	{
		/**
		 * A public field here, which the tests read; Fresco's built controllers expose no such
		 * field.
		 */
		public b_2 request;
		public boolean autoPlayAnimations;
		public a oldController;

		public static a b()
		{
			return new a();
		}

		public a a(b_2 request)
		{
			this.request = request;
			return this;
		}

		public a a(boolean autoPlayAnimations)
		{
			this.autoPlayAnimations = autoPlayAnimations;
			return this;
		}

		public a a(a oldController)
		{
			this.oldController = oldController;
			return this;
		}

		public a c()
		{
			return this;
		}
	}
}
