/*
 * Holds one public static flag, false by default; its methods and inner class are empty.
 */
package ca.fenvato.android.todonearby;

public class Curruntly_Developping_Ver_1_5_1r11beta {
	public static boolean IS_ADDING_NEW_FEATURES_at_DEBUG_MODE = false;

	private void Publishing_Check_List() {
	}

	class Test_Senario {
		void test_1_basic() {

		}

		void test_2_funtion_feature() {

		}

	}
}
