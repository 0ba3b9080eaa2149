/*
 * Plain pair of byte counts filled by StorageUtil's space queries.
 */
package com.apps.manager.client.model;

/**
 * 存储空间，单位字节
 */
public class SDCardInfo {
	public long total;
	public long free;
}
