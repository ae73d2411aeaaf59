/*
 * Plain AppCompatActivity subclass whose onCreate only defers to the superclass.
 */
package com.dalriro.jsxpro.screen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
