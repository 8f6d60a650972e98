package com.calbedor.media.app.tv.entity;

/**
 * A host's page, read by Gson: the field names are the JSON keys.
 */
public class TvPeopleInfo {

	private String name;
	private String sex;
	private String indroduction;
	private String pic_head;

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getIndroduction() {
		return indroduction;
	}

	public String getPic_head() {
		return pic_head;
	}
}
