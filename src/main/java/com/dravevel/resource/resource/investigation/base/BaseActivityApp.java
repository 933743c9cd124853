/*
 * An AppCompatActivity subclass that adds no behavior of its own.
 */
package com.dravevel.resource.resource.investigation.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivityApp extends AppCompatActivity {
}
