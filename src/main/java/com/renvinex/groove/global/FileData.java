/*
 * Carries a downloaded file's bytes together with the count of bytes read.
 */
package com.renvinex.groove.global;

class FileData {
	public byte [] buffer;
	public int size;
}
