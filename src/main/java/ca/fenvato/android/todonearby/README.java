/*
 * Declares a package-private class whose methods, along with those of its three inner classes, all
 * have empty bodies and no fields, so nothing here runs, returns data or keeps state.
 */
package ca.fenvato.android.todonearby;

class README {
	public void done() {

	}

	protected void plan__for_LongTerm() {

	}

	public void Policy___Known__Issues_Bugs() {

	}

	class NewVersion {
		void version_3_0() {

		}

		void version_2_5() {

		}

		void version_2_0_() {

		}

	}

	class OldVersion {
		void version_under_1_0_0() {

		}

		void version_1_0_0r1() {

		}
		

		void version_1_0_1r2() {

		}

		void version_1_0_2r3() {

		}

		void version_1_1_0r4() {

		}

		void version_1_1_2r6() {

		}

		void version_1_2r7() {

		}

		void version_1_2_1r8() {

		}

		void version_1_2_2r9() {

		}
		void version_1_3_0r10() {

		}
		void version_1_5_r11() {

		}

	}

	private class todo {

		private void sale__marketing() {

		}

	}

}
