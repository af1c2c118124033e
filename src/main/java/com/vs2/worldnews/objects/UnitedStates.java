/*
 * Value holder for a state's id and name, both fixed at construction. toString returns the name,
 * so list displays that call it show the name.
 */
package com.vs2.worldnews.objects;

public class UnitedStates {
	private int mStateId;
	private String mStateName;
	
	public UnitedStates() {
	}
	
	public UnitedStates(int stateId, String stateName) {
		this.mStateId = stateId;
		this.mStateName = stateName;
	}
	
	public int getId() {
		return mStateId;
	}
	
	public String getStateName() {
		return mStateName;
	}
	
	@Override
	public String toString() {
		return mStateName;
	}
}
