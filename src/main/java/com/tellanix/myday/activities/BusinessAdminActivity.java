/*
 * An empty BaseActivity subclass that adds no behaviour of its own.
 */
package com.tellanix.myday.activities;

public class BusinessAdminActivity extends BaseActivity {
}
