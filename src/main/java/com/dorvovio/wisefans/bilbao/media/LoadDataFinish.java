package com.dorvovio.wisefans.bilbao.media;

/**
 * Callback reporting whether a load ended in an error.
 */
public interface LoadDataFinish {
	void loadFinish(boolean isError);
}
