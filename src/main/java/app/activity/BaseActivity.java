/*
 * Empty abstract AppCompatActivity subclass that activities can share as a common parent.
 */
package app.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
