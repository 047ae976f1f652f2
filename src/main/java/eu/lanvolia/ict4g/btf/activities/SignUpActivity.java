/*
 * Declares an activity with no behaviour beyond what BaseActivity provides.
 */
package eu.lanvolia.ict4g.btf.activities;

public class SignUpActivity extends BaseActivity {
}
