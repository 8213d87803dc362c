/*
 * Runs core work through Android's AsyncTask. Execute wraps each executable in a new one-shot
 * task, which calls run() on a background thread and then calls complete() on the main thread once
 * run() has returned.
 */
package com.ralverio.evolution.driveclub.android.core_spi;

import android.os.AsyncTask;

import net.alvilia.driveclub.mobile_core.AsyncExecutable;
import net.alvilia.driveclub.mobile_core.AsyncProvider;

public class AsyncProviderImpl extends AsyncProvider {

	@Override
	public void execute(AsyncExecutable executable) {
				
		new ExecuteAsyncExecutable(executable).execute();
	}

	private class ExecuteAsyncExecutable extends AsyncTask<Void, Void, Void> {
		
		private final AsyncExecutable executable;
		
		public ExecuteAsyncExecutable(AsyncExecutable request) {
			
			this.executable = request;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			executable.run();
			return null;
		}

		@Override
        protected void onPostExecute(Void result) {
			
			executable.complete();
	    }
	}
}
