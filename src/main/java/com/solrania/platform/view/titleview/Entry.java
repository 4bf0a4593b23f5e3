/*
 * Holds the section title and the text for one row, which TitledListAdapter reads to decide which
 * rows show a title above their content.
 */
package com.solrania.platform.view.titleview;

/**
 * One row of a TitledListView: the section it is listed under (title) and its text (content).
 */
public class Entry {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
