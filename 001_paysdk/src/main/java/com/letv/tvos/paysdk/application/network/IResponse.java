/*
 * Generic holder of one parsed value; entity stays null until set.
 */
package com.letv.tvos.paysdk.application.network;

/**
 * Parsed result of a request, as a BaseParser returns it.
 */
public class IResponse<T> {
	private T entity;

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}
}
