/*
 * A bare signal: onComplete passes no results or counts.
 */
package com.letv.tvos.paysdk;

/**
 * Called by OrderBatchCompleter once every order of the batch has returned.
 */
public interface CompletionListener {
	void onComplete();
}
