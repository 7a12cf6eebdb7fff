package com.dorvovio.wisefans.bilbao.media.wkbitmap;

/**
 * The app's AsyncTask: the platform's, whose results reach the main thread whichever thread
 * calls execute.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
