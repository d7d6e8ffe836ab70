/*
 * Declares an empty abstract class with no members.
 */
package com.alneza.barcode.ui.activity;

public abstract class BaseActivity {
}
