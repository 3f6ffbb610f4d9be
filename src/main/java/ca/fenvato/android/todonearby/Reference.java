/*
 * Declares a package-private class whose three methods have empty bodies.
 */
package ca.fenvato.android.todonearby;

class Reference {

	protected void life_Cycle_Events() {
	}

	 void color_code() {
	}

	public void tools() {
	}

}
