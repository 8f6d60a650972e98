/*
 * Groups programs under a title and splits them into fixed-width rows, padding the last row with
 * nulls.
 */
package com.calbedor.media.app.tv.entity;

import java.util.ArrayList;
import java.util.List;

public class ProgramsGroup {
	private String mTitle;
	
	public class ProgramsInOneRow {
		Program[] programsInOneRow;
		
		ProgramsInOneRow() {
			programsInOneRow  = new Program[3];
		}
		
	}
	public List<ProgramsInOneRow> programsList;
	
	public ProgramsGroup(List<Program> programs, String _title) {
		mTitle = _title;
		programsList = new ArrayList<ProgramsInOneRow>();
		
		// split the programs into rows of three
		for (int i = 0; i < programs.size(); i += 3) {
			ProgramsInOneRow programsInOneRow = new ProgramsInOneRow();
			for (int j = 0; j < 3; j++) {
				if ((i+j) < programs.size()) {
					programsInOneRow.programsInOneRow[j] = programs.get(i+j);
				} 
			}
			programsList.add(programsInOneRow);
		}
	}
	
	public int size() {
		return programsList.size();
	}
	
	public ProgramsInOneRow get(int _position) {	
		return programsList.get(_position);
	}
	
	/**
	 * The column must be 0 to 2; in the last row this may return null.
	 */
	public Program get(int row, int column) {
		return get(row).programsInOneRow[column];
	}
	
	public String getTitle() {
		return this.mTitle;
	}
	
	public void setTitle(String _title) {
		this.mTitle = _title;
	}
	
	
}
