/*
 * Base class for AsyncTasks that show a spinner dialog while they run: onPreExecute shows it, and
 * subclasses close it with dismissProgressDialog. Back press, cancel and dismiss all route to
 * onProgressCancel, which subclasses can override.
 */
package com.milenex.inphoshop.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public abstract class ProgressAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected static final Logger logger = LoggerFactory
			.getLogger(ProgressAsyncTask.class);
	protected Context _context;
	protected ProgressDialog progress;

	public ProgressAsyncTask(Context context) {
		super();
		_context = context;

		// Back press calls onProgressCancel and then lets the dialog cancel itself, which also
		// fires the cancel and dismiss listeners. It then cancels the task without interrupting
		// doInBackground, so onCancelled runs instead of onPostExecute.
		progress = new ProgressDialog(context) {
			@Override
			public void onBackPressed() {
				onProgressCancel();
				super.onBackPressed();
				ProgressAsyncTask.this.cancel(false);
			}
		};

		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressCancel();
			}
		});

		// The dismiss listener also fires on a normal dismissal, so onProgressCancel runs after
		// successful work as well and may run several times for one close.
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onProgressCancel();
			}
		});
	}

	public void onProgressCancel() {
		System.out.println("DealListAdapter CANCEL !!!");
	}

	@Override
	protected void onPreExecute() {
		progress.setTitle(_context.getString(R.string.please_wait));
		progress.setMessage(_context.getString(R.string.loading_data));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIcon(android.R.drawable.ic_dialog_info);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	/**
	 * Exceptions, such as the dialog's window already being gone, are logged instead of thrown.
	 */
	protected void dismissProgressDialog() {
		try {
			if (progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
