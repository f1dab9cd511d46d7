/*
 * A floor of a mall: its numeric id, name, an ordering number and the id of the mall it belongs
 * to. It is Serializable with serialVersionUID fixed at 1, so stored copies stay readable while
 * the fields stay the same.
 */
package com.milenex.inphoshop.android.field.model;

import java.io.Serializable;

public class Floor implements Serializable {

	private static final long serialVersionUID = 1L;
	private int floorId;
	private String floorName;
	private int floorOder;
	private String mallID;

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public int getFloorOder() {
		return floorOder;
	}

	public void setFloorOder(int floorOder) {
		this.floorOder = floorOder;
	}

	public void setMallID(String mallID) {
		this.mallID = mallID;
	}
}
