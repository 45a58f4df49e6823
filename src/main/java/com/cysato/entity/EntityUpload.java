package com.cysato.entity;

/** The upload reply under the name its callers use: RootUpLoad with isSuccess(). */
public class EntityUpload extends RootUpLoad {
	/**
	 * Reads success as declared in RootUpLoad.
	 */
	public boolean isSuccess() { return success; }
}
