/*
 * A one-way flag that starts unfinished and stays finished once setFinished has been called.
 */
package com.dalvilor.smarttimeplus.shared;

public class CheckClass {
	
	private boolean isFinished = false;
	
	public CheckClass() {
		isFinished = false;
	}
	
	public void setFinished() {
		this.isFinished = true;
	}
	
	public boolean isFinished() {
		return this.isFinished;
	}

}
