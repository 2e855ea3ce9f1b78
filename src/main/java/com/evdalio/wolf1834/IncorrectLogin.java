/*
 * Serializable holder for a failed-login count, set only in the constructor here, plus a shared
 * limit of five in C_incorrectLoginCountMax.
 */
package com.evdalio.wolf1834;

import java.io.Serializable;

public class IncorrectLogin implements Serializable {
	int incorrectLoginCount = 0;
	static public int C_incorrectLoginCountMax = 5;

	public IncorrectLogin(int count) {
		this.incorrectLoginCount = count;
	}

	//--------------------------------------------------------------------------------------------------
	//getter
	//--------------------------------------------------------------------------------------------------
	public int getIncorrectLoginCount() {
		return incorrectLoginCount;
	}

}
