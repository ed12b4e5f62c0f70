/*
 * Wraps one AsyncTask so that subclasses write plain abstract hooks, and keeps a status that other
 * threads can poll.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs onPreExecute on the main thread, doInBackground off it, then onPostExecute (or onCancelled)
 * on the main thread. status is FINISHED once that has run.
 */
public abstract class BaseAsyncTask
{
	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	/**
	 * Volatile because the main thread writes it while other threads may read it.
	 */
	public volatile TaskStatus status = TaskStatus.PENDING;

	private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>()
	{
		@Override
		protected void onPreExecute()
		{
			BaseAsyncTask.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params)
		{
			return BaseAsyncTask.this.doInBackground();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			status = TaskStatus.FINISHED;
			BaseAsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			// A cancelled task skips onPostExecute, so this is the other place where status
			// becomes FINISHED.
			status = TaskStatus.FINISHED;
			BaseAsyncTask.this.onCancelled();
		}
	};

	public void execute(Void... params)
	{
		status = TaskStatus.RUNNING;
		// Each BaseAsyncTask can run only once: AsyncTask throws IllegalStateException on a second
		// execute().
		task.execute(params);
	}

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
