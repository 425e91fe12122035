/*
 * Stand-in for the Dropbox SDK's DropboxAPI (a cloud service that can't be had): the members the app
 * calls, working on a folder of this machine that stands for the app's Dropbox folder (system
 * property dropbox.folder). Paths are relative to that folder.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T> {
	public static class Account {
		public long quota;
		public long quotaNormal;
	}

	public static class Entry {
		public String path;
		public List<Entry> contents = new ArrayList<Entry>();

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxInputStream extends FilterInputStream {
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}

	public DropboxAPI(SESS_T session) {
	}

	private static File file(String path) {
		return new File(System.getProperty("dropbox.folder", "dropbox"), path);
	}

	private static long size(File file) {
		File[] files = file.listFiles();
		if (files == null)
			return file.length();
		long size = 0;
		for (File child : files)
			size += size(child);
		return size;
	}

	public Account accountInfo() throws DropboxException {
		Account account = new Account();
		account.quotaNormal = size(file("/"));
		account.quota = file("/").getTotalSpace();
		return account;
	}

	/**
	 * Unlike the Dropbox SDK, which leaves contents empty when list is false and fails when a
	 * folder holds more than fileLimit entries, this stub lists every child and ignores list,
	 * fileLimit, hash and rev.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File[] files = file(path).listFiles();
		if (files == null)
			throw new DropboxException("no folder " + path);
		Entry entry = new Entry();
		entry.path = path;
		for (File child : files) {
			Entry childEntry = new Entry();
			childEntry.path = path + "/" + child.getName();
			entry.contents.add(childEntry);
		}
		return entry;
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		try {
			return new DropboxInputStream(new FileInputStream(file(path)));
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	public void delete(String path) throws DropboxException {
		if (!delete(file(path)))
			throw new DropboxException("can't delete " + path);
	}

	private static boolean delete(File file) {
		File[] files = file.listFiles();
		for (File child : files == null ? new File[0] : files)
			delete(child);
		return file.delete();
	}

	public Entry createFolder(String path) throws DropboxException {
		if (!file(path).mkdirs())
			throw new DropboxException("can't create " + path);
		Entry entry = new Entry();
		entry.path = path;
		return entry;
	}
}
